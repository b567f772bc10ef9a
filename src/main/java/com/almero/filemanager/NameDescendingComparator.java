/*
 * Orders file paths by their last name segment in reverse, ignoring case, so "/a/Zeta.txt" comes
 * before "/b/alpha.txt".
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class NameDescendingComparator implements Comparator {
	NameDescendingComparator() {

	}

	public int compareNamesDescending(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);

		return -1 * file1.getName().compareToIgnoreCase(file2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNamesDescending((String)o1, (String)o2);
	}
}
