/*
 * Orders file items in ascending order of getSize(). FileItemSorter applies it to files for sort
 * type 2.
 */
package com.almero.filemanager.search.engine;

import java.util.Comparator;

class DateAscComparator implements Comparator {

	public int compareItems(FileItem first, FileItem second) {
		return (first.getSize().compareTo(second.getSize()));
	}

	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}
}
