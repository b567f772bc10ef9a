/*
 * Cancels the running extraction when the button is clicked; extractTask must be set by then.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ZipCancelClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final ZipFileView zipView;

	public void onClick(DialogInterface dialoginterface, int i)
	{
		zipView.extractTask.cancel();
	}

	ZipCancelClickListener(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
