/*
 * Downloads a device item to MtpHostBrowser.tempFilePath in the background and passes the local
 * file to mainView.itemOpener.openFile. With showProgress set, a progress dialog from mainView
 * tracks the download through reportProgress; otherwise an indeterminate waiting dialog shows.
 * Whichever dialog was shown is dismissed when the task ends.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;

public class OpenFileTask extends AsyncTask<Void, Integer, File> {
	private AlertDialog alertDialog;
	private FileItem item;
	private ProgressDialog progressDialog;
	private boolean showProgress;
	final MainView mainView;

	public OpenFileTask(MainView paramMainView, FileItem paramFileItem,
			boolean paramBoolean) {
		this.mainView = paramMainView;
		this.item = paramFileItem;
		this.showProgress = paramBoolean;
	}

	protected File copyInBackground(Void[] paramArrayOfVoid) {
		// Polls once a second until mainView.runOnHandler is false, so the download never starts
		// while it is set.
		while (this.mainView.runOnHandler) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
		// Passing this lets downloadFile call reportProgress; a null result means nothing is
		// opened.
		return this.mainView.mtpHost.downloadFile(
				this.item.getObjectInfo(),
				MtpHostBrowser.tempFilePath, this, this.showProgress);
	}

	public void reportProgress(int paramInt) {
		// publishProgress hands the value to onProgressUpdate on the UI thread, which sets
		// pasteProgress only when showProgress is true.
		publishProgress(new Integer[] { Integer.valueOf(paramInt) });
	}

	protected void onFileCopied(File paramFile) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (this.alertDialog != null) {
			this.alertDialog.dismiss();
			this.alertDialog = null;
		}
		if (paramFile != null) {
			FileItem item = new FileItem(paramFile);
			this.mainView.itemOpener.openFile(item);
		}
	}

	protected void updateProgressBar(Integer[] paramArrayOfInteger) {
		if (this.showProgress)
			this.mainView.pasteProgress.setProgress(paramArrayOfInteger[0]
					.intValue());
	}

	protected File doInBackground(Void[] paramArrayOfVoid) {
		return copyInBackground(paramArrayOfVoid);
	}

	protected void onPostExecute(File paramFile) {
		onFileCopied(paramFile);
	}

	@SuppressWarnings("deprecation")
	protected void onPreExecute() {
		this.mainView.listAdapter.stopSummaryLoading();
		this.mainView.gridAdapter.stopSummaryLoading();
		if (this.showProgress) {
			this.alertDialog = this.mainView.createProgressDialog(
					this.item.getName());
			this.alertDialog.show();
		} else {
			new ProgressDialog(mainView, 3);
			this.progressDialog = ProgressDialog.show(this.mainView, "", this.mainView.getString(R.string.waiting));
		}
	}

	protected void onProgressUpdate(Integer[] paramArrayOfInteger) {
		updateProgressBar(paramArrayOfInteger);
	}
}
