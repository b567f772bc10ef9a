/*
 * Reports that the archive could not be opened as a zip: code 1 with arg1 5 makes ZipFileHandler
 * toast and finish.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipOpenErrorNotifier
	implements Runnable
{
	final ZipOpenTask task;

	public void run()
	{
		Message message = task.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.arg1 = 5;
		message.sendToTarget();
	}

	ZipOpenErrorNotifier(ZipOpenTask zipopentask)
	{
		task = zipopentask;
	}
}
