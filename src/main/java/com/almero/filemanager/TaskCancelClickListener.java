/*
 * Dialog button handler that calls cancel(true) on the favorites screen's paste task; with no task
 * present it does nothing.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class TaskCancelClickListener implements DialogInterface.OnClickListener {
    final FavoritesView favoritesView;

    TaskCancelClickListener(FavoritesView favoritesView) {
        this.favoritesView = favoritesView;
    }

    public void onClick(DialogInterface di, int id) {
        if (favoritesView.pasteTask != null) {
            favoritesView.pasteTask.cancel(true);
        }
    }
}
