package com.almero.filemanager;

import android.os.Message;

class ErrorNotifier
	implements Runnable
{
	final FileListPanel panel;
	// The job kind, 0 zip or 1 unzip, which the receivers read from arg1.
	private final int kind;

	public void run()
	{
		// Sends what=4 only while the panel has a handler.
		if( panel.handler != null )
		{
			Message message = panel.handler.obtainMessage();
			message.what = 4;
			message.arg1 = kind;
			message.sendToTarget();
		}
	}

	ErrorNotifier(FileListPanel filelistpanel, int kind)
	{
		this.panel = filelistpanel;
		this.kind = kind;
	}
}
