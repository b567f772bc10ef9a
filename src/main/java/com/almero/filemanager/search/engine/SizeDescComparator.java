/*
 * Orders file items in descending order of getDateModified(); FileItemSorter uses it for sort type
 * 1.
 */
package com.almero.filemanager.search.engine;

import java.util.Comparator;

class SizeDescComparator implements Comparator {

	public int compareItems(FileItem first, FileItem second) {
		return -(first.getDateModified().compareTo(second.getDateModified()));
	}

	public int compare(Object first, Object second) {
		return compareItems((FileItem) first, (FileItem) second);
	}
}
