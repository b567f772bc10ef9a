/*
 * Sorts a list of file items in place, keeping directories and files as separate groups, each
 * sorted by the comparator chosen for the sort type.
 */
package com.almero.filemanager.search.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileItemSorter {

	private static final Comparator BY_DATE_ASC = new DateAscComparator();
	private static final Comparator BY_DATE_DESC = new DateDescComparator();
	private static final Comparator BY_NAME_ASC = new NameAscComparator();
	private static final Comparator BY_NAME_DESC = new NameDescComparator();
	private static final Comparator BY_TYPE_ASC = new TypeAscComparator();
	private static final Comparator BY_TYPE_DESC = new TypeDescComparator();
	private static final Comparator BY_SIZE_ASC = new SizeAscComparator();
	private static final Comparator BY_SIZE_DESC = new SizeDescComparator();

	public FileItemSorter() {
	}

	/**
	 * Mutates the caller's list. Ascending puts directories before files; descending puts files
	 * first. Collections.sort is stable, so equal items keep their prior order.
	 */
	public static void sortItems(List items, boolean asc, int sortType) {
		List dirs = new ArrayList();
		List files = new ArrayList();

		for (FileItem item : (List<FileItem>) items) {
			if (item.isDirectory()) {
				dirs.add(item);
			} else {
				files.add(item);
			}
		}

		// Type 0 sorts both groups by name. Type 1 sorts both with the BY_SIZE comparators, which
		// order by date modified. Type 2 sorts directories by name and files with the BY_DATE
		// comparators, which order by size. Type 3 sorts files by extension. Any other value
		// throws.
		switch (sortType) {
		case 0:
			Collections.sort(dirs, asc ? BY_NAME_ASC : BY_NAME_DESC);
			Collections.sort(files, asc ? BY_NAME_ASC : BY_NAME_DESC);
			break;
		case 1:
			Collections.sort(dirs, asc ? BY_SIZE_ASC : BY_SIZE_DESC);
			Collections.sort(files, asc ? BY_SIZE_ASC : BY_SIZE_DESC);
			break;
		case 2:
			Collections.sort(dirs, asc ? BY_NAME_ASC : BY_NAME_DESC);
			Collections.sort(files, asc ? BY_DATE_ASC : BY_DATE_DESC);
			break;
		case 3:
			Collections.sort(dirs, asc ? BY_NAME_ASC : BY_NAME_DESC);
			Collections.sort(files, asc ? BY_TYPE_ASC : BY_TYPE_DESC);
			break;
		default:
			throw new RuntimeException("cannot reach here in sort() method");
		}

		// The groups hold every item, so clearing and refilling loses nothing.
		items.clear();

		if (asc) {
			for (FileItem item : (List<FileItem>) dirs) {
				items.add(item);

			}

			for (FileItem item : (List<FileItem>) files) {
				items.add(item);
			}
		} else {
			for (FileItem item : (List<FileItem>) files) {
				items.add(item);
			}

			for (FileItem item : (List<FileItem>) dirs) {
				items.add(item);
			}
		}
	}
}
