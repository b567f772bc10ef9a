/*
 * Posts code 1 with arg1 2 once sizing ends, which starts the extract task.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipSizeDoneNotifier
	implements Runnable
{
	final ZipSizeCalculator task;

	public void run()
	{
		Message message = task.zipView.viewReleaser.obtainMessage();
		message.what = 1;
		message.arg1 = 2;
		message.sendToTarget();
	}

	ZipSizeDoneNotifier(ZipSizeCalculator zipsizecalculator)
	{
		task = zipsizecalculator;
	}
}
