/*
 * Applies a sort choice from the picker to the favorites screen. It stores the sort key and order
 * in the app settings, saves favorites, and refreshes the adapter that matches the current view
 * mode.
 */
package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.dialog.SortingLayoutHelper;

class SortPickerListener3 implements OnSortingSelectedListener { 
    final FavoritesView favoritesView;

    SortPickerListener3(FavoritesView favoritesView) {
        this.favoritesView = favoritesView;
    }

    @Override
    public void onSelected(SkyWheelSortingPicker picker, int sortValue,
                           int orderValue) {
        favoritesView.app.getAppSettings().setFavSortingOption1(sortValue);
        if (SortingLayoutHelper.isSplitMode(sortValue)) {
            // In split mode the order is flipped: 0 is stored as 1, any other value as 0.
            if (orderValue == 0) {
                favoritesView.app.getAppSettings().setFavSortingOption2(1);
            } else {
                favoritesView.app.getAppSettings().setFavSortingOption2(0);
            }
        } else {
            favoritesView.app.getAppSettings().setFavSortingOption2(orderValue);
        }
        favoritesView.saveFavorites();
        // viewMode 1 refreshes the list adapter, any other value the grid adapter; a null adapter
        // is skipped.
        if (FavoritesView.viewMode == 1) {
            if (favoritesView.listAdapter != null)
                favoritesView.listAdapter.notifyDataSetChanged();
        } else {
            if (favoritesView.gridAdapter != null)
                favoritesView.gridAdapter.notifyDataSetChanged();
        }
    }
}
