/*
 * Posts code 0 as sizing begins, so a waiting dialog shows during the count.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipSizeStartNotifier
	implements Runnable
{
	final ZipSizeCalculator task;

	public void run()
	{
		Message message = task.zipView.viewReleaser.obtainMessage();
		message.what = 0;
		message.sendToTarget();
	}

	ZipSizeStartNotifier(ZipSizeCalculator zipsizecalculator)
	{
		task = zipsizecalculator;
	}
}
