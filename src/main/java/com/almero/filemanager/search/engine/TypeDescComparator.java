/*
 * Reverse extension order, by negating the case-insensitive comparison, for descending sort type
 * 3.
 */
package com.almero.filemanager.search.engine;

import java.util.Comparator;

class TypeDescComparator implements Comparator {

	public int compareItems(FileItem first, FileItem second) {
		return -(first.getExtension().compareToIgnoreCase(second.getExtension()));
	}

	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}
}
