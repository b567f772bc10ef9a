/*
 * Immutable search batch: a mode, the item list and a completion flag. Mode 1 means files, 2 means
 * directories, and any other value means neither.
 */
package com.almero.filemanager.search.engine;

import java.util.List;

public class SearchResult {

	private final int mode;
	private final List items;
	private final boolean complete;

	public SearchResult(int mode, List items, boolean complete) {
		this.items = items;
		this.mode = mode;
		this.complete = complete;
	}

	public boolean isFileMode() {
		return this.mode == 1;
	}

	public boolean isDirMode() {
		return this.mode == 2;
	}

	public List getItems() {
		return this.items;
	}

	public boolean isComplete() {
		return this.complete;
	}
}
