/*
 * Runs a zip (mode 0) or unzip (mode 1) through an ArchiveWorker on a background thread and passes
 * itself to the worker as its progress listener. The setters store the done count, entry name and
 * percent in fields. On the UI thread, updateProgress copies those fields to the owner's count
 * view, name view and progress bar. onPreExecute opens the owner's progress dialog, and
 * onPostExecute or onCancelled closes it. The status code then picks a toast or message dialog and
 * is passed on to owner.host.onResult, and the owner's task references are cleared.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

public class ArchiveTask extends AsyncTask<Void, Void, Integer> implements ZipProgressListener {
	final ContentManageHelper owner;
	public ArchiveWorker worker;
	private int totalCount = 0;
	private String entryName;
	private int doneCount = 0;
	private int percent = 0;
	private int mode;
	File target;

	public ArchiveTask(ContentManageHelper helper, int jobMode, File targetFile) {
		owner = helper;
		mode = jobMode;
		target = targetFile;
		worker = new ArchiveWorker(ContentManageHelper.app, owner.selectedItems, target, mode, this);
	}

	@Override
 	protected Integer doInBackground(Void... args) {
		return Integer.valueOf(runWork(args));
	}

	protected Integer runWork(Void... args) {
		int result = 0;

		// Any other mode skips the worker and returns 0, which showResult treats as a finished
		// zip.
		if (mode == 0) {
			int returnVal = worker.zip();
			result = returnVal;
		} else if (mode == 1) {
			int returnVal = worker.unzip();
			result = returnVal;
		}

		return result;
	}

	public void reportProgress() {
		// No data travels with the update, so the UI thread shows whatever the setters stored
		// last; several quick calls may show only the latest values.
		publishProgress(new Void[0]);
	}

	@Override
	protected void onProgressUpdate(Void... args) {
		updateProgress(args);
	}

	public void setTotal(int value) {
		totalCount = value;
	}

	public void updateBytes(long bytes) {
		worker.setTotalSize(bytes);
	}

	protected void updateProgress(Void... args) {
		super.onProgressUpdate(args);

		// Example: doneCount 3 and totalCount 10 display as "3/10".
		owner.countView.setText(String.format("%d", doneCount) + "/" + totalCount);
		owner.nameView.setText(entryName);
		owner.progressBar.setProgress(percent);
	}

	public void setEntryName(String value) {
		entryName = value;
	}

	public void setDoneCount(int value) {
		doneCount = value;
	}

	public void setPercent(int value) {
		percent = value;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// AsyncTask does not call onPostExecute after a cancel, so the worker is stopped and the
		// dialog is closed here instead.
		worker.cancel();

		if (owner.pasteDialog != null) {
			owner.pasteDialog.dismiss();
			owner.pasteDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Dialog type 2 is used for zip and 3 for unzip, and the same two numbers are the codes
		// given to onResult in finishWork.
		if (mode == 0)
			owner.showPasteProgressDialog(2);
		else if (mode == 1) {
			owner.showPasteProgressDialog(3);
		}
		doneCount = 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishWork(result);
	}

	protected void finishWork(Integer result) {
		super.onPostExecute(result);

		if (owner.pasteDialog != null) {
			owner.pasteDialog.dismiss();
			owner.pasteDialog = null;
		}

		showResult(result.intValue());

		// Success depends on the mode. A zip succeeds only on status 0, and an unzip only on
		// status 1. Every other status reports false, including cancel (2 or 3), no space (4) and
		// lost archive (5).
		if (mode == 0) {
			if (result.intValue() == 0)
				owner.host.onResult(2, target, true);
			else {
				owner.host.onResult(2, target, false);
			}
		} else {
			if (result.intValue() == 1)
				owner.host.onResult(3, target, true);
			else {
				owner.host.onResult(3, target, false);
			}
		}

		owner.activeTask = null;
		owner.pendingTask = null;
	}

	private void showResult(int status) {
		switch (status) {
		case 0:
			Toast.makeText(owner.activity, R.string.zip_complete, Toast.LENGTH_SHORT).show();
			// Creating the notifier starts a media scan of the new archive; no reference to it is
			// kept.
			new ZipScanNotifier(this);
			break;
		case 1:
			Toast.makeText(owner.activity, R.string.unzip_complete, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// A cancelled zip deletes the target file through the search engine before the toast.
			ContentManageHelper.app.getSearchEngine().deleteFile(target.getAbsolutePath());
			if (owner.activity != null) {
				Toast.makeText(owner.activity, R.string.zip_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (owner.activity != null) {
				Toast.makeText(owner.activity, R.string.unzip_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if (mode == 0)
				owner.showMessageDialog(R.string.zip_error, R.string.no_space);
			else if (mode == 1) {
				owner.showMessageDialog(R.string.unzip_error, R.string.no_space);
			}
			break;
		case 5:
			// Status 5 also cancels owner.activeTask when one is set, then shows the lost-archive
			// dialog.
			if (owner.activeTask != null) {
				owner.activeTask.cancel(true);
			}
			owner.showMessageDialog(R.string.unzip_error, R.string.lost_zipfile);
		}
	}
}
