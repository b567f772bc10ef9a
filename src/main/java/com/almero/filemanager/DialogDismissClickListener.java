/*
 * Closes the extract dialog on click and clears zipView.extractDialog, so other code sees that no
 * dialog is open.
 */
package com.almero.filemanager;

import android.view.View;

class DialogDismissClickListener
	implements android.view.View.OnClickListener
{
	final ZipFileView zipView;

	public void onClick(View view)
	{
		zipView.extractDialog.dismiss();
		zipView.extractDialog = null;
	}

	DialogDismissClickListener(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
