/*
 * Reports an IOException during entry extraction as code 1 with arg1 7, which ZipFileHandler shows
 * as "no available file".
 */
package com.almero.filemanager;

import android.os.Message;

class ExtractMissingFileNotifier
	implements Runnable
{
	final ZipEntryExtractTask task;

	public void run()
	{
		Message message = task.handler.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.arg1 = 7;
		message.sendToTarget();
	}

	ExtractMissingFileNotifier(ZipEntryExtractTask zipentryextracttask)
	{
		task = zipentryextracttask;
	}
}
