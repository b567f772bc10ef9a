/*
 * Calls cancel(true) on the favorites screen's paste task whenever the attached dialog is
 * dismissed, however it closes; with no task it does nothing.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class TaskCancelDismissListener implements DialogInterface.OnDismissListener {
    final FavoritesView favoritesView;

    TaskCancelDismissListener(FavoritesView favoritesView) {
        this.favoritesView = favoritesView;
    }

    public void onDismiss(DialogInterface dialog) {
        if (favoritesView.pasteTask != null) {
            favoritesView.pasteTask.cancel(true);
        }
    }
}
