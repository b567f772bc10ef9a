/*
 * Orders ZipItems by extension, ignoring case; folders have an empty extension and so come before
 * files that have one.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipExtensionComparator implements Comparator {
	
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return item1.getExtension().compareToIgnoreCase(item2.getExtension());
	}
}
