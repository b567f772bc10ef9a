/*
 * On click, opens the storage spinner when nothing is selected; otherwise it opens the select-all
 * spinner, labeled by comparing the number of pending files with the number of selected items.
 */
package com.almero.filemanager;

import android.os.Build;
import device.os.Environment;
import android.view.View;

/**
 * Opens the storage spinner, or the select-all spinner when items are
 * selected.
 * */
class StorageListClickListener implements View.OnClickListener {
    final MultiFileChooser chooser;

    StorageListClickListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        if (chooser.selectedItems.isEmpty()) {
            // While progress is showing, a click with no selection does nothing.
            if (!chooser.isProgressShowing()) {
                // The storage list is rebuilt on each click from what is mounted at that moment,
                // in the order internal, microSD, OTG. StorageSpinnerListener3 matches these same
                // strings.
                chooser.rootDirNames.clear();
                if (Environment.MEDIA_MOUNTED.equals(chooser.externalStorageState)) {
                    chooser.rootDirNames.add(chooser.getString(R.string.internal_memory));
                }
                // On the model named here, only internal memory can be listed.
                if (!Build.MODEL.equals("almero_sdk_addon")) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState())) {
                        chooser.rootDirNames.add(chooser.getString(R.string.microsd));
                    }
                    if (Global.isStorageEnabled(0) && 
                            Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState()))  {
                        chooser.rootDirNames.add(chooser.getString(R.string.otg_storage));
                    }
                }
                chooser.rootDirSpinner.performClick();
            }
        }else{
            // More pending files than selected items offers select all, and equal counts offer
            // deselect all. If selected items outnumber pending files, selectAllNames keeps its
            // previous entries.
            if(chooser.pendingItems.size()>chooser.selectedItems.size()){
                chooser.selectAllNames.clear();
                chooser.selectAllNames.add(chooser.getString(R.string.select_all));
            } else if (chooser.pendingItems.size()==chooser.selectedItems.size()){
                chooser.selectAllNames.clear();
                chooser.selectAllNames.add(chooser.getString(R.string.deselect_all));
            }
            chooser.selectAllSpinner.performClick();
        }
    }
}
