/*
 * Saves the picked sort options, clears the checked rows, and reloads the current folder with
 * operation 3.
 */
package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.dialog.SortingLayoutHelper;

class SortPickerListener2 implements OnSortingSelectedListener {
    final MultiFolderChooser owner;

    SortPickerListener2(MultiFolderChooser folderChooser) {
        owner = folderChooser;
    }

    @Override
    public final void onSelected(SkyWheelSortingPicker skywheelsortingpicker, int i, int j) {
        owner.app.getAppSettings().setFavSortingOption1(i);
        // In split mode the second value is stored inverted: j of 0 stores 1 and any other j
        // stores 0. Otherwise j is stored as it is.
        if (SortingLayoutHelper.isSplitMode(i))
            if (j == 0)
                owner.app.getAppSettings().setFavSortingOption2(1);
            else
                owner.app.getAppSettings().setFavSortingOption2(0);
        else
            owner.app.getAppSettings().setFavSortingOption2(j);
        // Checked positions are cleared before the reload, which may reorder the rows.
        owner.checkedStates.clear();
        owner.startLoadTask(3, null);
    }
}
