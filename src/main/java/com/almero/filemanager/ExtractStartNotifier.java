/*
 * Posts code 0 to viewReleaser as an entry extraction begins; ZipFileHandler shows its waiting
 * dialog for code 0.
 */
package com.almero.filemanager;

import android.os.Message;

class ExtractStartNotifier
	implements Runnable
{
	final ZipEntryExtractTask task;

	public void run()
	{
		Message message = task.handler.zipView.viewReleaser.obtainMessage();
		message.what = 0;
		message.sendToTarget();
	}

	ExtractStartNotifier(ZipEntryExtractTask zipentryextracttask)
	{
		task = zipentryextracttask;
	}
}
