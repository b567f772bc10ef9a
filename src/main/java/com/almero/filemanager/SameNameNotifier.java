/*
 * Posts code 6 to viewReleaser, the code ZipFileHandler answers with the same-name confirmation
 * dialog.
 */
package com.almero.filemanager;

import android.os.Message;

class SameNameNotifier
	implements Runnable
{
	final ExtractConfirmClickListener listener;

	public void run()
	{
		Message message = listener.zipView.viewReleaser.obtainMessage();
		message.what = 6;
		message.sendToTarget();
	}

	SameNameNotifier(ExtractConfirmClickListener extractconfirmclicklistener)
	{
		listener = extractconfirmclicklistener;
	}
}
