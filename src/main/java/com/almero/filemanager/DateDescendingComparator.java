/*
 * Orders file paths by last-modified time, newest first, by negating the Long comparison, which is
 * only ever -1, 0 or 1. Elements must be path Strings.
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class DateDescendingComparator implements Comparator {
	DateDescendingComparator() {
	
	}
	
	public int compareDatesDescending(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);
		
		return -1 * Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
	}

	@Override
	public int compare(Object o1, Object o2) 
	{
		return compareDatesDescending((String)o1, (String)o2);
	}
	
}
