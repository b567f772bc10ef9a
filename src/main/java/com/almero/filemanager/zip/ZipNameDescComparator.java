/*
 * Orders ZipItems by display name in reverse, ignoring case, by negating the ascending comparison.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipNameDescComparator implements Comparator {
	
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return - item1.getName().compareToIgnoreCase( item2.getName() );
	}
}
