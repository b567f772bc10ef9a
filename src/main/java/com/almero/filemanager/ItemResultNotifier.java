/*
 * Sends code 1 with the panel's targetDir in obj, the result in arg1 and the panel's fileCount in
 * arg2, and is skipped when the panel has no handler.
 */
package com.almero.filemanager;

import android.os.Message;

class ItemResultNotifier
	implements Runnable
{
	final FileListPanel panel;
	private final int n;

	public void run()
	{
		if( panel.handler != null )
		{
			Message message = panel.handler.obtainMessage();
			message.what = 1;
			message.obj = panel.targetDir;
			message.arg1 = n;
			message.arg2 = panel.fileCount;
			message.sendToTarget();
		}
	}

	ItemResultNotifier(FileListPanel filelistpanel, int i)
	{
		this.panel = filelistpanel;
		n = i;
	}
}
