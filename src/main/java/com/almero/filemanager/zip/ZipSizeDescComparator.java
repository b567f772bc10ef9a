/*
 * Orders ZipItems by entry size, largest first, negating the ascending comparison; items without
 * an entry count as 0.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipSizeDescComparator implements Comparator {
	
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return -item1.getSize().compareTo( item2.getSize() );
	}
}
