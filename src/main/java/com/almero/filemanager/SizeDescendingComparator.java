/*
 * Orders file paths by file length, largest first, by negating the ascending comparison; missing
 * files count as 0 and therefore sort last.
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class SizeDescendingComparator implements Comparator {
	SizeDescendingComparator() {
	
	}
	
	public int compareSizesDescending(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);

		return -1 * Long.valueOf(file1.length()).compareTo(Long.valueOf(file2.length()));
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareSizesDescending((String)o1, (String)o2);
	}
	
}
