/*
 * Counts the archive's entries and adds up their sizes, so that progress can be shown against a
 * known total. It posts start and done messages around the work.
 */
package com.almero.filemanager;

import java.io.IOException;
import java.util.Enumeration;

import a.a.a.a.a.a.ah;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

class ZipSizeCalculator
	implements Runnable
{
	final ZipFileView zipView;

	public void run()
	{
		zipView.viewReleaser.post(new ZipSizeStartNotifier(this));
		try
		{
			int i = 0;
			long l = 0L;
			Enumeration enumeration = (new ah(zipView.zipFile)).getEntries();
			do
			{
				if( !enumeration.hasMoreElements() )
					break;
				// Example: entries of 100, 200 and 300 bytes give entryCount 3 and a total of 600.
				l += ((ZipArchiveEntry)enumeration.nextElement()).getSize();
				i++;
			} while( true );
			zipView.entryCount = i;
			zipView.extractTask.setTotal(l);
		} 
		catch( IOException ioexception )
		{
			ioexception.printStackTrace();
		}
		// Posted even after an IOException, so the arg1 2 handling still starts the extraction,
		// with the totals left as they were.
		zipView.viewReleaser.post(new ZipSizeDoneNotifier(this));
	}

	ZipSizeCalculator(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
