/*
 * Totals the size and count of the readable files under a directory, and counts its readable
 * subdirectories. The constructor walks the whole tree once, so the getters only return stored
 * values.
 */
package com.almero.filemanager.search.engine;

import java.io.File;

class DirStats {
	private long totalSize;
	private int fileCount;
	private int dirCount;
	final SearchEngine2 owner;

	DirStats(SearchEngine2 host, File file) {
		this.owner = host;
		this.scan(file);
	}

	DirStats(SearchEngine2 host, String path) {
		this.owner = host;
		this.scan(new File(path));
	}

	/**
	 * Recurses into each readable subdirectory and skips unreadable entries; a null listing adds
	 * nothing.
	 */
	private void scan(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && files[i].canRead()) {
					this.totalSize += files[i].length();
					this.fileCount++;
				} else if (files[i].isDirectory() && files[i].canRead()) {
					this.scan(files[i]);
					this.dirCount++;
				}
			}

		}
	}
	public long getTotalSize() {
		return this.totalSize;
	}
	public int getFileCount() {
		return this.fileCount;
	}
	/**
	 * Returns the directory count first, then the file count.
	 */
	public int[] getCounts() {
		return new int[] { this.dirCount, this.fileCount };
	}
}
