/*
 * Handles taps on search suggestions by copying the tapped row's text into the controller's search
 * view without submitting it.
 */
package com.almero.filemanager.search.view;

import android.app.SearchManager;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.SearchView;

class SuggestionClickListener implements SearchView.OnSuggestionListener{

    final SearchViewController owner;

    SuggestionClickListener(SearchViewController searchViewController) {
        this.owner = searchViewController;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves selection to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        SearchView searchView = owner.searchView;
        CursorAdapter adapter = searchView.getSuggestionsAdapter();
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            // The cursor is moved to the tapped row, and its SUGGEST_COLUMN_TEXT_1 value fills the
            // field; false keeps setQuery from submitting.
            cursor.moveToPosition(position);
            String value = cursor.getString(cursor
                    .getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            searchView.setQuery(value, false);
        }
        // True tells SearchView the click is handled, so its default suggestion action is skipped.
        return true;
    }

    }
