package com.almero.filemanager.search.engine;

/**
 * Pairs a display name with an integer code.
 */
class NamedCode {
	final SearchHost owner;
	String name;
	int code;

	public NamedCode(SearchHost host, String name, int code) {
		this.owner = host;
		this.name = name;
		this.code = code;
	}
}
