/*
 * On a title click that does not happen during scrolling, fills the spinner with select all when
 * not every favorite is selected, or with deselect all when all are, then opens its drop-down. If
 * more items are selected than there are favorites, the previous entry is left in place.
 */
package com.almero.filemanager;

import android.view.View;

class FavoritesSelectAllClickListener implements View.OnClickListener {
	final FavoritesMultiChoiceListener owner;
	
	FavoritesSelectAllClickListener(final FavoritesMultiChoiceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		if (!owner.favorites.scrollListener.isScrolling())
		{
			if (owner.favorites.favoritePaths.size() > owner.favorites.selectedItems.size()) {
				owner.spinnerItems.clear();
				owner.spinnerItems.add(owner.favorites.getString(R.string.select_all));
			}
			else if (owner.favorites.favoritePaths.size() == owner.favorites.selectedItems.size()) {
				owner.spinnerItems.clear();
				owner.spinnerItems.add(owner.favorites.getString(R.string.deselect_all));
			}
			
			owner.spinner.performClick();
		}
	}
}
