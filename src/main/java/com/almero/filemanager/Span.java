/*
 * Holds a start and end value with the MainView it belongs to.
 */
package com.almero.filemanager;

class Span {
	public long end;
	public long start;
	final MainView mainView;

	public Span(MainView paramMainView, long paramLong1, long paramLong2) {
		this.mainView = paramMainView;
		this.start = paramLong1;
		this.end = paramLong2;
	}
}
