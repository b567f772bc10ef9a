/*
 * Lets Enter and D-pad center toggle the focused row's check state while the favorites screen is
 * in multi-select mode (choiceMode 1). The first press records choiceMode in pendingValue, and on
 * release the row toggles only if pendingValue equals the current choiceMode of 1. A release whose
 * press came before multi-select began therefore does nothing. Every path returns false, leaving
 * the key to other handlers.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;

class FavoritesKeyListener implements View.OnKeyListener {
	final FavoritesView favorites;
	
	FavoritesKeyListener(FavoritesView fav){
		favorites = fav;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // Confirm Key 66
			if (event.getAction() == KeyEvent.ACTION_UP
					&& favorites.choiceMode == 1) {
				if(favorites.pendingValue == favorites.choiceMode){
					// Toggling through setItemChecked makes the list view report the change to the
					// action mode callback, which updates checkedStates and the selection.
					boolean checked = favorites.checkedStates.get(favorites.listView.getSelectedItemPosition());
					favorites.listView.setItemChecked(favorites.listView.getSelectedItemPosition(), !checked);
				}
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && 
					event.getRepeatCount() == 0) {
				// Repeats are skipped, so holding the key records the mode only once.
				favorites.pendingValue = favorites.choiceMode;
			} return false;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { // Dpad Center 23
			if (event.getAction() == KeyEvent.ACTION_UP
					&& favorites.choiceMode == 1) {
				if(favorites.pendingValue == favorites.choiceMode){
					boolean checked = favorites.checkedStates.get(favorites.listView.getSelectedItemPosition());
					favorites.listView.setItemChecked(favorites.listView.getSelectedItemPosition(), !checked);
				}
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && 
					event.getRepeatCount() == 0) {
				favorites.pendingValue = favorites.choiceMode;
			} return false;
		}
		
		return false;
	}
}
