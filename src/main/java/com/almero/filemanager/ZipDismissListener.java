/*
 * Cancels the extraction when the dialog closes for any reason, and does nothing if no task
 * exists.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ZipDismissListener
	implements android.content.DialogInterface.OnDismissListener
{
	final ZipFileView zipView;

	public void onDismiss(DialogInterface dialoginterface)
	{
		if( zipView.extractTask != null )
			zipView.extractTask.cancel();
	}

	ZipDismissListener(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
