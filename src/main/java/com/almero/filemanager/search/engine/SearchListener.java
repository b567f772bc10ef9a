/*
 * Receives search output as SearchResult batches, then a single end-of-search signal.
 */
package com.almero.filemanager.search.engine;

public interface SearchListener {

	void onResults(SearchResult items);

	void onSearchFinished();
}
