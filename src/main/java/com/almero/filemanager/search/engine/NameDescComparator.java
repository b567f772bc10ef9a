/*
 * Reverse of the case-insensitive name order, by negating compareToIgnoreCase, for descending
 * sorts.
 */
package com.almero.filemanager.search.engine;

import java.util.Comparator;

class NameDescComparator implements Comparator {

	public int compareItems(FileItem first, FileItem second) {
		return -(first.getName().compareToIgnoreCase(second.getName()));
	}

	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}
}
