/*
 * Dialog button listener whose click does nothing here; it keeps a reference to zipView but never
 * reads it.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class EmptyDialogClickListener2
	implements android.content.DialogInterface.OnClickListener
{
	final ZipFileView zipView;

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	EmptyDialogClickListener2(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
