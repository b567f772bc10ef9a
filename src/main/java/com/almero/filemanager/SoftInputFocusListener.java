/*
 * When the watched view gains focus, sets the soft input mode of the favorites rename dialog's
 * window, so that dialog must exist then.
 */
package com.almero.filemanager;

import android.view.View;

class SoftInputFocusListener implements View.OnFocusChangeListener {
	final FavoritesView favoritesView;

	SoftInputFocusListener(FavoritesView f) {
		super();
		this.favoritesView = f;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) this.favoritesView.renameDialog.getWindow().setSoftInputMode(5);
	}
}
