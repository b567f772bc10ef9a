/*
 * Sorts a list of ZipItems in place by one of four keys, keeping folders and files in separate
 * groups. sort3 splits the list, sorts each group with the matching ascending or descending
 * comparator held in the static fields, then refills the original list: folders before files when
 * ascending, files before folders when descending.
 */
package com.almero.filemanager.zip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ZipItemSorter { //file/folder 정렬
	
	private static final Comparator SIZE_ASC = new ZipSizeComparator();
	private static final Comparator SIZE_DESC = new ZipSizeDescComparator();
	
	private static final Comparator NAME_ASC = new ZipNameComparator();
	private static final Comparator NAME_DESC = new ZipNameDescComparator();
	
	private static final Comparator EXTENSION_ASC = new ZipExtensionComparator();
	private static final Comparator EXTENSION_DESC = new ZipExtensionDescComparator();

	private static final Comparator DATE_ASC = new ZipDateComparator();
	private static final Comparator DATE_DESC = new ZipDateDescComparator();

	//---------------------------------------------------
	//정렬 수행
	//---------------------------------------------------
	public static void sort3(List items, boolean isAscending, int sortBy) {
		List files = new ArrayList(), folders = new ArrayList();
		
		for (Iterator it = items.iterator(); it.hasNext();) {
			ZipItem zipItem = (ZipItem)it.next();
			if ( zipItem.isDirectory() )
				folders.add(zipItem);
			else
				files.add(zipItem);
		}
	
		// Collections.sort is stable, so items with equal keys keep the order they had in items.
		switch ( sortBy ) {
			case 0: // name
				Collections.sort(folders, (isAscending ? NAME_ASC : NAME_DESC) );
				Collections.sort(files, (isAscending ? NAME_ASC : NAME_DESC) );
			break;
		
			case 1: // date
				Collections.sort(folders, (isAscending ? DATE_ASC : DATE_DESC) );
				Collections.sort(files, (isAscending ? DATE_ASC : DATE_DESC) );
			break;
		
			case 2: // size
				Collections.sort(folders, (isAscending ? SIZE_ASC : SIZE_DESC) );
				Collections.sort(files, (isAscending ? SIZE_ASC : SIZE_DESC) );
			break;
		
			case 3: // extension
				Collections.sort(folders, (isAscending ? EXTENSION_ASC : EXTENSION_DESC) );
				Collections.sort(files, (isAscending ? EXTENSION_ASC : EXTENSION_DESC) );
			break;
		
			default: throw new RuntimeException("cannot reach here in sort() method");
		
		}
	
		items.clear();
	
		// Example: ascending by name turns [z.txt, b/, a.txt] into [b/, a.txt, z.txt]; descending
		// gives [z.txt, a.txt, b/].
		if ( isAscending == true ) {
			for(Iterator it = folders.iterator(); it.hasNext();)
				items.add(it.next());
			for(Iterator it = files.iterator(); it.hasNext();)
				items.add(it.next());
		} else {
			for(Iterator it = files.iterator(); it.hasNext();)
				items.add(it.next());
			for(Iterator it = folders.iterator(); it.hasNext();)
				items.add(it.next());
		}
	}
}
