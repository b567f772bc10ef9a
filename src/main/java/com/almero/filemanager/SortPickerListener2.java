package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.dialog.SortingLayoutHelper;

class SortPickerListener2 implements OnSortingSelectedListener {
    final MultiFolderChooser owner;

    SortPickerListener2(MultiFolderChooser l4FileManager) {
        owner = l4FileManager;
    }

    @Override
    public final void onSelected(SkyWheelSortingPicker skywheelsortingpicker, int i, int j) {
        owner.navigator.getSortSettings().setSortType(i);
        // In split mode the picker index is reversed: 0 becomes order 1 and anything else order 0.
        // Other types use the index as given.
        if (SortingLayoutHelper.isSplitMode(i))
            if (j == 0)
                owner.navigator.getSortSettings().setSortOrder(1);
            else
                owner.navigator.getSortSettings().setSortOrder(0);
        else
            owner.navigator.getSortSettings().setSortOrder(j);
        // Stored checks are kept by row position, which the new sort changes, so they are cleared
        // before reloading.
        owner.checkedStates.clear();
        MultiFolderChooser.startLoadTask(owner, 3, null);
    }
}
