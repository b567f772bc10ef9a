/*
 * Dialog button listener whose click does nothing here; it holds zipView but never uses it.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ExtractCancelClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final ZipFileView zipView;

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	ExtractCancelClickListener(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
