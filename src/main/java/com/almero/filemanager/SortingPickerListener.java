package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;

/**
 * Listener to obtain settings changes from the sorter dialog.
 * */
class SortingPickerListener implements OnSortingSelectedListener {
    final MultiFileChooser chooser;

    SortingPickerListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onSelected(SkyWheelSortingPicker picker, int orderBy,
            int orderState) {
        chooser.navigator.getSortSettings().setSortField(orderBy);
        // For fields accepted by isValidViewMode, orderState 0 becomes order 1 and any other value
        // becomes 0. Other fields use it as given.
        if (chooser.isValidViewMode(orderBy)) {
            // The order state is inverted for these fields.
            if (orderState == 0) {
                chooser.navigator.getSortSettings().setSortOrder(1);
            } else {
                chooser.navigator.getSortSettings().setSortOrder(0);
            }
        } else {
            chooser.navigator.getSortSettings().setSortOrder(orderState);
        }
        chooser.startLoader(3, null);
    }
}
