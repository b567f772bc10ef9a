/*
 * Applies the choice made in the select-all spinner to the chooser's shared selection state:
 * selectedItems, checkedStates and the check marks of both the list and the grid. 'Deselect all'
 * unchecks every position. 'Select all' checks every regular file, unless a positive maxCount
 * would be exceeded. Each handled choice ends by appending 'dummy' to selectAllNames and selecting
 * it, so the spinner returns to a resting entry.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

/**
 * Applies the select all / deselect all choice.
 * */
class SelectAllSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MultiFileChooser chooser;

    SelectAllSpinnerListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Selecting the 'dummy' resting entry triggers this listener too, and that call is ignored
        // here.
        if (!chooser.selectAllSpinner.getSelectedItem().equals("dummy")) {

            // Deselect all empties selectedItems and unchecks every position of fileItems in both
            // views and in checkedStates.
            if (chooser.selectAllSpinner.getSelectedItem().equals(chooser.getString(R.string.deselect_all))) {
                chooser.selectedItems.clear();
                for (int i = 0; i < chooser.fileItems.size(); i++) {
                    chooser.listView.setItemChecked(i, false);
                    chooser.gridView.setItemChecked(i, false);
                    chooser.checkedStates.put(i, false);
                    
                }
            } else if (chooser.selectAllSpinner.getSelectedItem().equals(chooser.getString(R.string.select_all))) {

                // With a positive maxCount, select all is refused when the regular files exceed
                // maxCount minus getDesignItemCount. For example, with maxCount 10 and a count of
                // 3, fileCount starts at 7, and eight files drive it to -1, which stops the loop
                // early.
                if (chooser.maxCount > 0) {
                    int folderCount = chooser.getDesignItemCount();
                    int fileCount = chooser.maxCount - folderCount;

                    for (FileItem item : (List<FileItem>) chooser.fileItems) {
                        if (item.isRegularFile()) {
                            --fileCount;
                        }

                        if (fileCount < 0) {
                            break;
                        }
                    }
                    if (fileCount < 0) {
                        chooser.showMaxCountToast();
                        chooser.selectAllNames.add("dummy");
                        chooser.selectAllSpinner.setSelection(chooser.selectAllNames.indexOf("dummy"));
                        // Returns before the common reset below, so this path does its own dummy
                        // selection and skips updateSelectionUi.
                        return;
                    }
                }

                chooser.selectedItems.clear();
                for (FileItem item : (List<FileItem>) chooser.fileItems) {
                    if (item.isRegularFile()) {
                        // indexOf gives the position of the first equal item, and the same
                        // position is used for both views and for checkedStates.
                        int position_ = chooser.fileItems.indexOf(item);
                        chooser.listView.setItemChecked(position_, true);
                        chooser.gridView.setItemChecked(position_, true);
                        chooser.checkedStates.put(position_, true);
                        if(chooser.selectedItems.indexOf(item) == -1){
                            chooser.selectedItems.add(item);
                        }
                    }
                       
                }

            }
            // 'dummy' is appended on every handled choice; indexOf returns the position of its
            // first occurrence.
            chooser.selectAllNames.add("dummy");
            chooser.selectAllSpinner.setSelection(chooser.selectAllNames.indexOf("dummy"));
            chooser.updateSelectionUi();
         }
    }

    /** {@inheritDoc} */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing.
    }

}
