/*
 * Orders ZipItems by entry size, smallest first; items without an archive entry count as size 0.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipSizeComparator implements Comparator {
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return item1.getSize().compareTo(item2.getSize());
	}
}
