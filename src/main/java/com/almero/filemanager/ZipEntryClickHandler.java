/*
 * Handles a click on an archive entry: folders are browsed in place, and files are extracted on a
 * background thread to be opened.
 */
package com.almero.filemanager;

import com.almero.filemanager.zip.ZipItem;

class ZipEntryClickHandler
{
	final ZipFileView zipView;

	final void onEntryClicked(ZipItem zipitem)
	{
		if( zipitem.isDirectory() )
		{
			// Entering a folder replaces the shown items with that folder's entries.
			zipView.updateItems(zipView.browser.enterDirectory(zipitem.getPath()));
			return;
		}
		// Entries over 10 MB are not extracted for opening
		if( zipitem.getSize() > 10485760L )
		{
			zipView.sizeLimitToast.show();
			return;
		} else
		{
			// Further item clicks are ignored until a code 1 result message clears this flag.
			zipView.itemClickBlocked = true;
			(new Thread(new ZipEntryExtractTask(this, zipitem))).start();
			return;
		}
	}

	ZipEntryClickHandler(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
