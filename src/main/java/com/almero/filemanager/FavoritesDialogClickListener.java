/*
 * Applies a view-mode choice from a dialog. It dismisses the dialog, passes the clicked index to
 * setViewMode, then saves the resulting static mode to app settings when it is 0 or 1, leaving
 * other values unsaved.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class FavoritesDialogClickListener implements DialogInterface.OnClickListener {
    final FavoritesView favoritesView;

    FavoritesDialogClickListener(FavoritesView fav) {
        super();
        this.favoritesView = fav;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        favoritesView.setViewMode(whichButton);
        if (FavoritesView.viewMode == 0) {
            favoritesView.app.getAppSettings().setFavViewOption(0);
        }
        else if (FavoritesView.viewMode == 1) {
            favoritesView.app.getAppSettings().setFavViewOption(1);
        }
    }
}
