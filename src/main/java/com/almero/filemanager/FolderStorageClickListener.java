package com.almero.filemanager;

import android.os.Build;
import device.os.Environment;
import android.view.View;

/**
 * Opens the storage spinner, or the select-all spinner when items are
 * selected.
 * */
class FolderStorageClickListener implements View.OnClickListener {
    final MultiFolderChooser folderChooser;

    FolderStorageClickListener(MultiFolderChooser folders) {
        folderChooser = folders;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while a checkbox drag runs in the list.
        if (!folderChooser.scrollDelegate.isDragging()) {
        int selectableCount = folderChooser.countSelectable();
            // The rows that cannot be chosen (favourites already) are the size minus
            // countSelectable, and they always sit in selectedFiles; example: 10 rows with 6
            // selectable leaves 4. The storage list opens while no more than those are selected.
            if (folderChooser.fileList.size() - selectableCount >= folderChooser.selectedFiles.size()) {
                if (!folderChooser.isProgressShowing()){ 
                   
                    folderChooser.rootItems.clear(); 
                    if (Environment.MEDIA_MOUNTED.equals(folderChooser.state)) { 
                        folderChooser.rootItems.add(folderChooser.getString(R.string.internal_memory));

                    } 
                    if (!Build.MODEL.equals("almero_sdk_addon")) {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState())) { 
                            folderChooser.rootItems.add(folderChooser.getString(R.string.microsd));
                        }
                        if(Global.isStorageEnabled(0)){
                        if(Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState())) {  
                            folderChooser.rootItems.add(folderChooser.getString(R.string.otg_storage));
                        }
                       }
                    }
                    folderChooser.rootSpinner.performClick();
                }
            } else {
                // Select all while fewer files are selected than listed, otherwise deselect all.
                if (folderChooser.fileList.size() > folderChooser.selectedFiles.size()) {
                    folderChooser.selectAllItems.clear();
                    folderChooser.selectAllItems.add(folderChooser.getString(R.string.select_all));
                } else {
                    folderChooser.selectAllItems.clear();
                    folderChooser.selectAllItems.add(folderChooser.getString(R.string.deselect_all));
                }
                folderChooser.selectAllSpinner.performClick();
            }
        }
    }
}
