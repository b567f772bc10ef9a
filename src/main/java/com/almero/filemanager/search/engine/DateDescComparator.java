/*
 * Orders file items in descending order of getSize() by negating the ascending comparison.
 * FileItemSorter uses it for sort type 2.
 */
package com.almero.filemanager.search.engine;

import java.util.Comparator;

class DateDescComparator implements Comparator {

	public int compareItems(FileItem first, FileItem second) {
		return -(first.getSize().compareTo(second.getSize()));
	}

	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}
}
