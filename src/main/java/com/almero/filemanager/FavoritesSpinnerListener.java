/*
 * Acts on the single entry the title spinner offers during multi-select, matching it by its
 * localized text. Choosing deselect all ends the action mode, whose destroy step clears
 * checkedStates. Choosing select all empties selectedItems and checks every favorite row through
 * the list view, with ignoreSelection raised while the loop runs.
 */
package com.almero.filemanager;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

class FavoritesSpinnerListener implements AdapterView.OnItemSelectedListener {

	final FavoritesActionModeCallback callback;
	private final ActionMode actionMode;

	FavoritesSpinnerListener(FavoritesActionModeCallback favoritesActionModeCallback,
			ActionMode mode) {
		callback = favoritesActionModeCallback;
		actionMode = mode;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (((String) callback.spinnerItems.get(position)).equals(callback.favorites
				.getString(R.string.deselect_all))) {
			actionMode.finish();
		} else if (((String) callback.spinnerItems.get(position)).equals(callback.favorites
				.getString(R.string.select_all))) {
			// Each setItemChecked call below reaches onItemCheckedStateChanged, which adds that
			// row's file back, so the list ends holding every favorite once.
			callback.favorites.selectedItems.clear();
			callback.ignoreSelection = true;
			for (int j = 0; j < callback.favorites.favoritePaths.size(); j++) {
				callback.favorites.listView.setItemChecked(j, true);
			}
			callback.ignoreSelection = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
