/*
 * Orders file paths by last-modified time, oldest first. Elements must be path Strings, and a path
 * that does not exist has a time of 0.
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class DateAscendingComparator implements Comparator {
	DateAscendingComparator() {
		
	}
	
	public int compareDates(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);
		
		return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareDates((String)o1, (String)o2);
	}
}
