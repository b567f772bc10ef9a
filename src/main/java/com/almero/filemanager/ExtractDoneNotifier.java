/*
 * Reports a finished entry extraction to viewReleaser with the extracted file, so the file can be
 * opened.
 */
package com.almero.filemanager;

import android.os.Message;

import java.io.File;

class ExtractDoneNotifier
	implements Runnable
{
	final ZipEntryExtractTask task;
	private final File file;

	public void run()
	{
		Message message = task.handler.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.obj = file;
		// arg1 4 is the code ZipFileHandler answers by opening message.obj.
		message.arg1 = 4;
		message.sendToTarget();
	}

	ExtractDoneNotifier(ZipEntryExtractTask zipentryextracttask, File file1)
	{
		task = zipentryextracttask;
		file = file1;
	}
}
