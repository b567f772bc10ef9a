/*
 * Sends code 2 with a name in obj and a count in arg1 to the panel's handler, and does nothing
 * once that handler is null.
 */
package com.almero.filemanager;

import android.os.Message;

class ItemNameNotifier
	implements Runnable
{
	final FileListPanel panel;
	private final String name;
	private final int n;

	public void run()
	{
		if( panel.handler != null )
		{
			Message message = panel.handler.obtainMessage();
			message.what = 2;
			message.obj = name;
			message.arg1 = n;
			message.sendToTarget();
		}
	}

	ItemNameNotifier(FileListPanel filelistpanel, String s, int i)
	{
		this.panel = filelistpanel;
		name = s;
		n = i;
	}
}
