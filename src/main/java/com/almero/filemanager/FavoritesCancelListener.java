/*
 * Dialog button handler that ignores which button was pressed and only asks the favorites screen
 * to refresh its empty-state view.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class FavoritesCancelListener implements DialogInterface.OnClickListener {
    final FavoritesView favoritesView;

    FavoritesCancelListener(FavoritesView favoritesView) {
        super();
        this.favoritesView = favoritesView;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        favoritesView.updateEmptyView();
    }
}
