/*
 * Shows the soft keyboard for the favorites rename field through the input method manager. As a
 * Runnable it can be posted to run later, and it does nothing while that field is null.
 */
package com.almero.filemanager;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final FavoritesView favoritesView;

	ShowKeyboardRunnable(FavoritesView f) {
		super();
		this.favoritesView = f;
	}

	@Override
	public void run() {
		if(favoritesView.renameInput != null) {
			InputMethodManager inputMgr = (InputMethodManager)this.favoritesView.getSystemService("input_method");
			inputMgr.showSoftInput(this.favoritesView.renameInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
