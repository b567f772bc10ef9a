/*
 * Receives the sort field and direction from the sorting picker, stores them in the app settings
 * and reloads the current folder with mode 3 so the listing uses the new order.
 */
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
        chooser.app.getAppSettings().setSortingOption1(orderBy);
        // For fields where isValidViewMode(orderBy) is true, the order state is stored inverted: 0
        // saves 1, and any other value saves 0.
        if (chooser.isValidViewMode(orderBy)) {
            // The order state is inverted for these fields.
            if (orderState == 0) {
                chooser.app.getAppSettings().setSortingOption2(1);
            } else {
                chooser.app.getAppSettings().setSortingOption2(0);
            }
        } else {
            chooser.app.getAppSettings().setSortingOption2(orderState);
        }
        chooser.startLoader(3, null);
    }
}
