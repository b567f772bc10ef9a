package com.almero.filemanager;

import android.os.Message;

class ErrorNotifier
	implements Runnable
{
	final FileListPanel panel;

	public void run()
	{
		// Sends what=4 only while the panel has a handler; arg1 stays 0.
		if( panel.handler != null )
		{
			Message message = panel.handler.obtainMessage();
			message.what = 4;
			message.sendToTarget();
		}
	}

	ErrorNotifier(FileListPanel filelistpanel)
	{
		this.panel = filelistpanel;
	}
}
