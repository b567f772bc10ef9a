/*
 * Reports a null failure during entry extraction with the same code 1, arg1 7 as the missing-file
 * case.
 */
package com.almero.filemanager;

import android.os.Message;

class ExtractNullNotifier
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

	ExtractNullNotifier(ZipEntryExtractTask zipentryextracttask)
	{
		task = zipentryextracttask;
	}
}
