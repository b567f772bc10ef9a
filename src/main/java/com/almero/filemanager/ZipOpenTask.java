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

	/**
	 * Opens the archive off the UI thread. A ZipException and any other IOException end in the
	 * same lost-file result (arg1=5).
	 */
	public void run()
	{
		zipView.uiHandler.post(new ZipOpenStartNotifier(this));
		try
		{
			// Success is posted only after zipBrowser is assigned, so the handler can read its
			// entries.
			zipView.zipBrowser = new ZipBrowser(zipView.global, new File(path));
			zipView.uiHandler.post(new ZipOpenSuccessNotifier(this));
		} 
		catch( ZipException zipexception )
		{
			zipexception.printStackTrace();
			zipView.uiHandler.post(new ZipOpenErrorNotifier(this));
			return;
		} 
		catch( IOException ioexception )
		{
			ioexception.printStackTrace();
			zipView.uiHandler.post(new ZipOpenIoErrorNotifier(this));
			return;
		}
	}

	ZipOpenTask(ZipFileView zipfileview, String s)
	{
		this.zipView = zipfileview;
		path = s;
	}
}
