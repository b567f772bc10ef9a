/*
 * Orders ZipItems by entry time, oldest first; items without an archive entry count as time 0.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipDateComparator implements Comparator {
	
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return item1.getTime().compareTo(item2.getTime());
	}
}
