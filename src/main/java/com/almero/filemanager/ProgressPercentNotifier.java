/*
 * Turns a byte count into a whole percentage of the panel's totalSize and sends it as code 3.
 */
package com.almero.filemanager;

import android.os.Message;

class ProgressPercentNotifier
	implements Runnable
{
	final FileListPanel panel;
	private final long done;

	public void run()
	{
		if( panel.handler != null )
		{
			Message message = panel.handler.obtainMessage();
			message.what = 3;
			// A zero or negative total yields 0 rather than dividing by zero; otherwise 250 of
			// 1000 bytes gives 100*250/1000 = 25.
			if( panel.totalSize <= 0L )
				message.arg1 = 0;
			else
				message.arg1 = (int)(100L * done / panel.totalSize);
			message.sendToTarget();
		}
	}

	ProgressPercentNotifier(FileListPanel filelistpanel, long l)
	{
		this.panel = filelistpanel;
		done = l;
	}
}
