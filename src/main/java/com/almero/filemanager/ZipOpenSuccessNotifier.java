/*
 * Reports a successful open as code 1 with arg1 3, which fills the list from the archive root.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipOpenSuccessNotifier
	implements Runnable
{
	final ZipOpenTask task;

	public void run()
	{
		Message message = task.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.arg1 = 3;
		message.sendToTarget();
	}

	ZipOpenSuccessNotifier(ZipOpenTask zipopentask)
	{
		task = zipopentask;
	}
}
