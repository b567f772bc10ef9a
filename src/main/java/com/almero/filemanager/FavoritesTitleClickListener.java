/*
 * Opens the multi-select spinner when the title is tapped and the list is not scrolling. It first
 * fills the spinner with select all when some favorites are unchecked, or deselect all when every
 * one is checked. If selectedItems outnumbers favoritePaths, the previous entry is kept.
 */
package com.almero.filemanager;

import android.view.View;

class FavoritesTitleClickListener implements View.OnClickListener {

	final FavoritesActionModeCallback callback;

	FavoritesTitleClickListener(FavoritesActionModeCallback favoritesActionModeCallback) {
		callback = favoritesActionModeCallback;
	}

	public void onClick(View v) {
		if (!callback.favorites.scrollListener.isScrolling()) {
			if (callback.favorites.favoritePaths.size() > callback.favorites.selectedItems.size()) {
				callback.spinnerItems.clear();
				callback.spinnerItems.add(callback.favorites.getString(R.string.select_all));
			} else if (callback.favorites.favoritePaths.size() == callback.favorites.selectedItems.size()) {
				callback.spinnerItems.clear();
				callback.spinnerItems.add(callback.favorites.getString(R.string.deselect_all));
			}
			callback.spinner.performClick();
		}
	}
}
