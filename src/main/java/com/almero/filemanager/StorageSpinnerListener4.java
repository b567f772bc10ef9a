/*
 * Switches the folder chooser to the storage root picked in its spinner, clearing the selection
 * first. It then pads the spinner's items and selects a "dummy" entry, so the spinner rests on no
 * real root.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

class StorageSpinnerListener4 implements AdapterView.OnItemSelectedListener {
    final MultiFolderChooser owner;

    StorageSpinnerListener4(MultiFolderChooser folderChooser) {
        owner = folderChooser;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        if (!owner.rootSpinner.getSelectedItem().equals("dummy")) {
            owner.selectedFiles.clear();
            owner.checkedStates.clear();
            if (owner.rootSpinner.getSelectedItem().equals(owner.getString(R.string.internal_memory))) {
                owner.startLoadTask(0, null);
                owner.updatePathView();
            } else if (owner.rootSpinner.getSelectedItem().equals(owner.getString(R.string.microsd))) {
                owner.startLoadTask(1, null);
                owner.updatePathView();
            } else if (owner.rootSpinner.getSelectedItem().equals(owner.getString(R.string.otg_storage)) && Global.isStorageEnabled(0)) {
                owner.startLoadTask(2, null);
                owner.updatePathView();
            }
            // Pads the list to four items ending with "dummy": two roots get "dummy0" and "dummy",
            // and four or more items add nothing.
            switch (owner.rootItems.size()) {
            case 1:
                owner.rootItems.add("dummy1");
                owner.rootItems.add("dummy0");
                owner.rootItems.add("dummy");
                break;

            case 2:
                owner.rootItems.add("dummy0");
                owner.rootItems.add("dummy");
                break;

            case 3:
                owner.rootItems.add("dummy");
                break;
            }
            owner.rootAdapter.notifyDataSetChanged();
            // Selecting "dummy" re-enters this listener, which ignores it.
            owner.rootSpinner.setSelection(owner.rootItems.indexOf("dummy"));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
