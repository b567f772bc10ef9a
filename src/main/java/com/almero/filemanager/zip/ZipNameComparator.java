/*
 * Orders ZipItems by display name, ignoring case, so a folder "b/" compares as "b".
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipNameComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return item1.getName().compareToIgnoreCase( item2.getName() );
	}
}
