/*
 * Sorts a list of file path Strings in place, by name or by last-modified time, using shared
 * comparator instances.
 */
package com.almero.filemanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileSorter {
	private static final Comparator sizeAscending = new SizeAscendingComparator();
	private static final Comparator sizeDescending = new SizeDescendingComparator();
	private static final Comparator nameAscending = new NameAscendingComparator();
	private static final Comparator nameDescending = new NameDescendingComparator();
	private static final Comparator dateAscending = new DateAscendingComparator();
	private static final Comparator dateDescending = new DateDescendingComparator();
	
	public static void sort2(ArrayList data, boolean asc, int sortColumn) 
	{
		// Column 0 sorts by file name ignoring case and column 1 by last-modified time; any other
		// column throws a RuntimeException. asc selects the ascending or the descending
		// comparator.
		switch (sortColumn) 
		{
		case 0: //name
			Collections.sort(data, asc ? nameAscending : nameDescending);
			break;
		case 1: //last modified
			Collections.sort(data, asc ? dateAscending : dateDescending);
			break;
		default:
			throw new RuntimeException("cannot reach here in sort() method");
		}
	}
}
