/*
 * Drives the archive browser screen from messages: code 0 shows a waiting dialog, code 6 the
 * same-name prompt, and code 1 ends the wait and acts on arg1. These are the codes the open, size
 * and extract notifiers in this package post to viewReleaser.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.Iterator;

import com.almero.filemanager.zip.ZipItem;

class ZipFileHandler extends Handler
{
	/**
	 * The waiting dialog from code 0; code 1 expects it to be set.
	 */
	ProgressDialog progressDialog;
	final ZipFileView zipView;

	/**
	 * Dismisses the dialog if it is showing and drops the reference, and is a no-op when none
	 * exists.
	 */
	public void dismissProgress()
	{
		if( progressDialog != null )
		{
			if( progressDialog.isShowing() )
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 6:
			(new AlertDialog.Builder(zipView)).setTitle(R.string.extract).setMessage(R.string.same_filename).setNegativeButton(R.string.cancel, new SameNameCancelListener(this)).setPositiveButton(R.string.ok, new SameNameOkListener(this)).show();
			break;
		case 0:
			progressDialog = ProgressDialog.show(zipView, "", zipView.getString(R.string.waiting), true);
			break;
		case 1:
			// Any result re-enables item clicks that ZipEntryClickHandler blocked.
			zipView.itemClickBlocked = false;
			if( progressDialog.isShowing() )
				progressDialog.dismiss();
			if( message.arg1 == 2 )
			{
				// arg1 2 follows the size count, so the extraction starts only after the totals
				// are set.
				zipView.extractTask.start();
			} else
			{
				if( message.arg1 == 3 )
				{
					// arg1 3 follows a successful open: the root entries are added to items, and
					// the empty placeholders are hidden only if at least one entry exists.
					Iterator iterator2 = zipView.browser.resetToRoot().iterator();
					do
					{
						if( !iterator2.hasNext() )
							break;
						zipView.items.add((ZipItem)iterator2.next());
					} while( true );
					if( zipView.items.size() != 0 )
					{
						zipView.emptyImage.setVisibility(View.GONE);
						zipView.emptyText.setVisibility(View.GONE);
					}
					zipView.updatePathDisplay();
					// viewMode 1 refreshes the list adapter and 0 the grid adapter; other values
					// refresh neither.
					if( com.almero.filemanager.ZipFileView.viewMode == 1 )
						zipView.listAdapter.notifyDataSetChanged();
					else
					if( com.almero.filemanager.ZipFileView.viewMode == 0 )
						zipView.gridAdapter.notifyDataSetChanged();
					// Key handling is turned back on only after the list has been filled.
					zipView.keyHandlingEnabled = true;
					break;
				}
				if( message.arg1 == 4 )
				{
					zipView.openFile((File)message.obj);
					break;
				}
				if( message.arg1 == 5 )
				{
					zipView.lostZipToast.setText(R.string.lost_zipfile);
					zipView.lostZipToast.show();
					// arg1 5, a failed open, also closes the screen; arg1 8 shows the same text
					// but keeps it open.
					zipView.finish();
					break;
				}
				if( message.arg1 == 7 )
				{
					zipView.lostZipToast.setText(R.string.no_available_file);
					zipView.lostZipToast.show();
					break;
				}
				if( message.arg1 == 8 )
				{
					zipView.lostZipToast.setText(R.string.lost_zipfile);
					zipView.lostZipToast.show();
					break;
				}
			}
			break;
		}
		
	}

	ZipFileHandler(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
