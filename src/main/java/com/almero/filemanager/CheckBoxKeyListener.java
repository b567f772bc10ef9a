/*
 * Toggles one favorites row's check state from the keyboard: when Enter or D-pad center is
 * released, it flips the adapter's stored state for its fixed position and asks the adapter to
 * notify its check listener.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;

class CheckBoxKeyListener implements View.OnKeyListener {
	private final int position;
	final FavoritesListAdapter adapter;

	CheckBoxKeyListener(FavoritesListAdapter listAdapter, int pos) {
		adapter = listAdapter;
		position = pos;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				adapter.setChecked(position, !adapter.isChecked(position), true);
			} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				v.setPressed(true);
			}
			// Enter is consumed for every action, while D-pad center falls through to return
			// false, so other handlers still see it.
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				adapter.setChecked(position, !adapter.isChecked(position), true);
			}
		}
		return false;
	}
}
