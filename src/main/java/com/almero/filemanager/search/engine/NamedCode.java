/*
 * Pairs a display string with an integer code.
 */
package com.almero.filemanager.search.engine;

class NamedCode {
	final SearchEngine2 owner;
	String name;
	int code;

	public NamedCode(SearchEngine2 host, String name, int code) {
		this.owner = host;
		this.name = name;
		this.code = code;
	}
}
