/*
 * Runnable that passes the first count key-value pairs to owner.put, then empties both lists the
 * caller supplied. Each list needs at least count elements.
 */
package com.almero.filemanager.search.engine;

import java.util.List;

class PutAllTask implements Runnable {
	final SearchEngine2 owner;
	private final int count;
	private final List keys;
	private final List values;

	PutAllTask(SearchEngine2 search, int count, List keys, List vals) {
		this.owner = search;
		this.count = count;
		this.keys = keys;
		this.values = vals;
	}

	public void run() {
		for (int i = 0; i < count; i++) {
			owner.put((String) this.keys.get(i), (String) this.values.get(i));
		}

		keys.clear();
		values.clear();
	}
}
