/*
 * Handles editor actions from the search field. For actions 6, 2 and 3 it saves the field's text
 * as a recent query through SearchRecentSuggestions, hides the keyboard and reports the action as
 * handled; other actions return false so default handling runs.
 */
package com.almero.filemanager.search.view;

import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener  implements TextView.OnEditorActionListener{
	final CustomSearchView searchView;

	EditorActionListener(CustomSearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean b = true;
		if ((actionId != 6) && (actionId != 2) && (actionId != 3)) {
			b = false;
		} else {
			new SearchRecentSuggestions(
					this.searchView.context,
					"com.almero.filemanager.search.engine.RecentSuggestionsProvider",
					1).saveRecentQuery(
					this.searchView.editText.getText().toString(), null);

			this.searchView.hideKeyboard();
		}
		return b;
	}
}
