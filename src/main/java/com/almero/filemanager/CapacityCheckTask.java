/*
 * Checks, before a paste, that the selected items pass the app's size check and that the needed
 * space fits, then either starts the copy or shows a toast. onPreExecute copies
 * mainView.pasteItems and shows a waiting dialog on the UI thread, the background step asks
 * mtpHost for sizes into freeSpace, and onPostExecute reads freeSpace to pick the outcome. The
 * copy itself runs elsewhere: on success a message with what 0 and the paste items goes to
 * mtpWorker's handler.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapacityCheckTask extends AsyncTask<Void, Void, Boolean> {
	private long[] freeSpace;
	private List<FileItem> items;
	final MainView mainView;
	private ProgressDialog progressDialog;
	private long requiredSize;

	public CapacityCheckTask(MainView paramMainView, long paramLong) {
		this.mainView = paramMainView;
		// Filled by mtpHost.collectSizes in the background; only slot 2 is read here.
		this.freeSpace = new long[3];
		this.requiredSize = paramLong;
	}

	protected Boolean checkCapacityInBackground(Void[] paramArrayOfVoid) {
		boolean withinLimit = this.mainView.app.checkFileSizes(items);
		if (withinLimit) {
			ArrayList localArrayList = new ArrayList();
			Iterator<FileItem> localIterator = items.iterator();
			while (localIterator.hasNext()) {
				localArrayList.add(((FileItem) localIterator.next())
						.getObjectInfo());
			}

			this.mainView.mtpHost.collectSizes(localArrayList, this.freeSpace);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			withinLimit = true;
		}
		return withinLimit;
	}

	protected Boolean doInBackground(Void[] paramArrayOfVoid) {
		return checkCapacityInBackground(paramArrayOfVoid);
	}

	/**
	 * All UI work is skipped once mainView.app is null. Example of the margin test: requiredSize
	 * 50,000,000 and freeSpace[2] 45,000,000 give 5,000,000, below 10,485,760 (10 × 1024 × 1024),
	 * so the not-sufficient toast shows and no copy starts.
	 */
	protected void onCapacityChecked(Boolean paramBoolean) {
		if (this.mainView.app != null) {
			this.progressDialog.dismiss();
			if (!paramBoolean) {
				Toast.makeText(this.mainView, R.string.over_4g_size, Toast.LENGTH_SHORT).show();
			} else if (this.requiredSize - this.freeSpace[2] < 10485760L) {
				Toast.makeText(this.mainView, R.string.memory_not_sufficient, Toast.LENGTH_LONG)
						.show();
			} else {
				this.mainView.activeDialog = this.mainView.createCopyDialog();
				this.mainView.activeDialog.show();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = this.mainView.pasteItems;
				this.mainView.mtpWorker.workHandler.sendMessage(msg);
			}
		}
	}

	protected void onPostExecute(Boolean result) {
		onCapacityChecked(result);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Copied on the UI thread, so the background step works on its own list even if pasteItems
		// changes meanwhile.
		this.items = new ArrayList();
		this.progressDialog = ProgressDialog.show(this.mainView, "",
				this.mainView.getString(R.string.waiting), true);
		items.addAll(this.mainView.pasteItems);
	}
}
