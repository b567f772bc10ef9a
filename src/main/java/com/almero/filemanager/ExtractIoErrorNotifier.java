/*
 * Reports a ZipException during entry extraction as code 1 with arg1 8, which ZipFileHandler shows
 * as a lost-zip toast.
 */
package com.almero.filemanager;

import android.os.Message;

class ExtractIoErrorNotifier
	implements Runnable
{
	final ZipEntryExtractTask task;

	public void run()
	{
		Message message = task.handler.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.arg1 = 8;
		message.sendToTarget();
	}

	ExtractIoErrorNotifier(ZipEntryExtractTask zipentryextracttask)
	{
		task = zipentryextracttask;
	}
}
