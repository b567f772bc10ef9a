/*
 * Orders file paths by file length, smallest first; a missing file counts as length 0. Elements
 * must be path Strings.
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class SizeAscendingComparator implements Comparator {
	
	SizeAscendingComparator() {
		
	}
	
	public int compareSizes(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);
		
		return Long.valueOf(file1.length()).compareTo(Long.valueOf(file2.length()));
	}
	
	@Override
	public int compare(Object o1, Object o2) 
	{
		return compareSizes((String)o1, (String)o2);
	}
	
}
