/*
 * Closes the favorites rename dialog when clicked, then clears its reference so later code sees no
 * open dialog.
 */
package com.almero.filemanager;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final FavoritesView favoritesView;

	DismissDialogClickListener(FavoritesView v) {
		super();
		this.favoritesView = v;
	}

	@Override
	public void onClick(View v) {
		this.favoritesView.renameDialog.dismiss();
		this.favoritesView.renameDialog = null;
	}
}
