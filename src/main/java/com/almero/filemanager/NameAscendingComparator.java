/*
 * Orders file paths by their last name segment, ignoring case and the directory, so "/b/alpha.txt"
 * sorts before "/a/Zeta.txt".
 */
package com.almero.filemanager;

import java.io.File;
import java.util.Comparator;

class NameAscendingComparator implements Comparator {
	NameAscendingComparator() {
		
	}
	
	public int compareNames(String a, String b) {
		File file1 = new File(a);
		File file2 = new File(b);

		return file1.getName().compareToIgnoreCase(file2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) 
	{
		return compareNames((String)o1, (String)o2);
	}
}
