/*
 * Negative button of ZipFileHandler's same-name dialog; its click does nothing, so nothing is
 * extracted.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class SameNameCancelListener
	implements android.content.DialogInterface.OnClickListener
{
	final ZipFileHandler handler;

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	SameNameCancelListener(ZipFileHandler zipfilehandler)
	{
		handler = zipfilehandler;
	}
}
