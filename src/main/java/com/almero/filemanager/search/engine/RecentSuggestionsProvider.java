/*
 * Stores recent search queries for search suggestions through the platform's
 * SearchRecentSuggestionsProvider, using a fixed authority in query-only mode.
 */
package com.almero.filemanager.search.engine;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSuggestionsProvider extends
        SearchRecentSuggestionsProvider {

	final static String AUTHORITY = "com.almero.filemanager.search.engine.RecentSuggestionsProvider";
	final static int MODE = DATABASE_MODE_QUERIES;

	public RecentSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
