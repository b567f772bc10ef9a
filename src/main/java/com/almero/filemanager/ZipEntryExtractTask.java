/*
 * Extracts one archive entry off the UI thread and reports each stage to viewReleaser through a
 * notifier. A start message comes first, then either a done message carrying the extracted file or
 * an error message.
 */
package com.almero.filemanager;

import java.io.File;
import java.io.IOException;

import java.util.zip.ZipException;

import com.almero.filemanager.zip.ZipItem;

class ZipEntryExtractTask
	implements Runnable
{
	final ZipEntryClickHandler handler;
	private final ZipItem entry;

	public void run()
	{
		try
		{
			handler.zipView.viewReleaser.post(new ExtractStartNotifier(this));
			File file = handler.zipView.browser.extractEntry(handler.zipView.zipFile, entry);
			System.out.println((new StringBuilder("file=")).append(file.getAbsolutePath()).toString());
			handler.zipView.viewReleaser.post(new ExtractDoneNotifier(this, file));
		}
		catch( ZipException archiveexception )
		{
			archiveexception.printStackTrace();
			handler.zipView.viewReleaser.post(new ExtractIoErrorNotifier(this));
		}
		catch( IOException ioexception )
		{
			ioexception.printStackTrace();
			handler.zipView.viewReleaser.post(new ExtractMissingFileNotifier(this));
		}
		catch( NullPointerException nullpointerexception )
		{
			nullpointerexception.printStackTrace();
			handler.zipView.viewReleaser.post(new ExtractNullNotifier(this));
		}
	}

	ZipEntryExtractTask(ZipEntryClickHandler zipentryclickhandler, ZipItem zipitem)
	{
		handler = zipentryclickhandler;
		entry = zipitem;
	}
}
