/*
 * Acts on the single select-all or deselect-all entry that FavoritesSelectAllClickListener puts in
 * the spinner. It is registered to fire even when the same entry is picked again.
 */
package com.almero.filemanager;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

class FavoritesSpinnerListener2 implements AdapterView.OnItemSelectedListener {
	private final ActionMode actionMode;
	final FavoritesMultiChoiceListener owner;
	
	FavoritesSpinnerListener2(final FavoritesMultiChoiceListener owner, final ActionMode actionMode) {
		this.owner = owner;
		this.actionMode = actionMode;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Deselect all only ends the action mode, whose teardown clears the checked states.
		if (((String)owner.spinnerItems.get(position)).equals(owner.favorites.getString(R.string.deselect_all))) {
    		actionMode.finish();
    	}
		else if (((String)owner.spinnerItems.get(position)).equals(owner.favorites.getString(R.string.select_all))) {
			// The list is emptied first because each setItemChecked call reports back through
			// onItemCheckedStateChanged, which adds the items again.
			owner.favorites.selectedItems.clear();

			owner.selectingAll = true;
			
			for (int i=0; i<owner.favorites.favoritePaths.size(); i++) {
				owner.favorites.gridView.setItemChecked(i, true);
			}
			
			owner.selectingAll = false;
    	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
}
