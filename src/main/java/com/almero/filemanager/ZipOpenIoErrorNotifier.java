/*
 * Reports an I/O failure while opening the archive with the same code 1, arg1 5 as a zip format
 * error.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipOpenIoErrorNotifier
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

	ZipOpenIoErrorNotifier(ZipOpenTask zipopentask)
	{
		task = zipopentask;
	}
}
