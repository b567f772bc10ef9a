/*
 * Positive button of the same-name dialog; it extracts into the current folder anyway by calling
 * startExtraction(null).
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class SameNameOkListener
	implements android.content.DialogInterface.OnClickListener
{
	final ZipFileHandler handler;

	public void onClick(DialogInterface dialoginterface, int i)
	{
		handler.zipView.startExtraction(null);
	}

	SameNameOkListener(ZipFileHandler zipfilehandler)
	{
		handler = zipfilehandler;
	}
}
