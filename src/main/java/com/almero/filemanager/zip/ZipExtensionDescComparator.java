/*
 * Orders ZipItems by extension in reverse, ignoring case, by negating the ascending comparison;
 * all folders tie at the empty extension.
 */
package com.almero.filemanager.zip;

import java.util.Comparator;

class ZipExtensionDescComparator implements Comparator {
			
	@Override
	public int compare(Object obj1, Object obj2) {
		final ZipItem item1 = (ZipItem)obj1, item2 = (ZipItem)obj2;
		return - item1.getExtension().compareToIgnoreCase(item2.getExtension());
	}
}
