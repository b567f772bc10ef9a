/*
 * Posts code 0 as the archive starts opening, so the waiting dialog appears.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipOpenStartNotifier
	implements Runnable
{
	final ZipOpenTask task;

	public void run()
	{
		Message message = task.zipView.viewReleaser.obtainMessage();
		message.what = 0;
		message.sendToTarget();
	}

	ZipOpenStartNotifier(ZipOpenTask zipopentask)
	{
		task = zipopentask;
	}
}
