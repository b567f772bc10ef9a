/*
 * Thread whose run calls owner.search with the path and recursion flag given to its constructor.
 */
package com.almero.filemanager.search.engine;

class SearchThread extends Thread {
	final SearchEngine2 owner;
	private String path;
	private boolean recursive;

	public SearchThread(SearchEngine2 search, String path, boolean recursive) {
		owner = search;
		this.path = path;
		this.recursive = recursive;
	}

	public void run() {
		super.run();
		owner.search(path, recursive);
	}
}
