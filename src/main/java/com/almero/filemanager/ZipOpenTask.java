/*
 * Opens the archive at path off the UI thread. It posts a start message, installs a new ZipBrowser
 * on zipView, and then reports success or failure.
 */
package com.almero.filemanager;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import com.almero.filemanager.zip.ZipBrowser;

class ZipOpenTask
	implements Runnable
{
	final ZipFileView zipView;
	private final String path;

	public void run()
	{
		zipView.viewReleaser.post(new ZipOpenStartNotifier(this));
		try
		{
			// The browser is set before the success message is posted, because that handler reads
			// zipView.browser.
			zipView.browser = new ZipBrowser(zipView.app, new File(path));
			zipView.viewReleaser.post(new ZipOpenSuccessNotifier(this));
		} 
		catch( ZipException zipexception )
		{
			zipexception.printStackTrace();
			zipView.viewReleaser.post(new ZipOpenErrorNotifier(this));
			return;
		} 
		catch( IOException ioexception )
		{
			ioexception.printStackTrace();
			zipView.viewReleaser.post(new ZipOpenIoErrorNotifier(this));
			return;
		}
	}

	ZipOpenTask(ZipFileView zipfileview, String s)
	{
		this.zipView = zipfileview;
		path = s;
	}
}
