/*
 * Copies the selected device items into MtpHostBrowser.tempCopyDirPath after size and free-space
 * checks, then asks the worker to go on with the local copies. Background problems are reported
 * through publishProgress, so showInsufficientCapacity runs on the UI thread and picks its message
 * from sizeExceeded and freeSpace, both set before that call. onPostExecute acts only on success,
 * sending a message with what 2 and copiedItems to mtpWorker's handler.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CopyToDeviceTask extends AsyncTask<Void, Void, Boolean> {
	private long deviceCapacity;
	private long[] freeSpace;
	private long internalCapacity;
	final MainView mainView;
	/**
	 * Set only when the app's size check fails, so showInsufficientCapacity shows the size toast
	 * instead of a capacity dialog.
	 */
	private boolean sizeExceeded;
	private List<FileItem> selectedItems;
	private ProgressDialog progressDialog;
	private List<FileItem> copiedItems;

	public CopyToDeviceTask(MainView paramMainView, long paramLong1,
			long paramLong2) {
		this.mainView = paramMainView;
		this.freeSpace = new long[3];
		this.internalCapacity = paramLong1;
		this.deviceCapacity = paramLong2;
	}

	protected Boolean copyInBackground(Void[] paramArrayOfVoid) {
		boolean ret = true;
		if (this.mainView.app.checkFileSizes(selectedItems)) {
			ArrayList localArrayList = new ArrayList();
			Iterator localIterator1 = selectedItems.iterator();
			while (localIterator1.hasNext()) {
				localArrayList.add(((FileItem) localIterator1.next())
						.getObjectInfo());
			}

			mainView.mtpHost.collectSizes(localArrayList, freeSpace);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Both sides must keep at least 10 MB free after the copy
			if ((this.internalCapacity - this.freeSpace[2] < 10485760L)
					|| (this.deviceCapacity - this.freeSpace[2] < 10485760L)) {
				// Example: internalCapacity 20,000,000 and freeSpace[2] 12,000,000 leave
				// 8,000,000, under 10,485,760, so the internal-memory dialog shows and nothing is
				// copied.
				publishProgress();
				return false;
			}
			File dir = new File(MtpHostBrowser.tempCopyDirPath);
			// mkdir returns false when the folder already exists, so isDirectory accepts an
			// existing folder; only failing to get a folder stops the task.
			if ((!dir.mkdir()) && (!dir.isDirectory())) {
				return false;
			}
			Iterator itemIterator = selectedItems.iterator();
			// Copies one item at a time; a cancel or a failed copyTree returns false at once, and
			// items copied before that are not passed on.
			do {
				if (!itemIterator.hasNext()) {
					break;
				}

				FileItem fileItem = (FileItem) itemIterator.next();
				if (!isCancelled()) {
					if (mainView.mtpHost.copyTree(
							fileItem.getObjectInfo(),
							MtpHostBrowser.tempCopyDirPath,
							mainView.mtpParentPath, mainView.mtpParentId)) {
						// Records the local copy under its original name inside the temp folder.
						FileItem item = new FileItem(new File(
								MtpHostBrowser.tempCopyDirPath, fileItem
										.getName()));
						copiedItems.add(item);
						continue;
					}

					return false;
				}

				return false;
			} while (true);
		} else {
			sizeExceeded = true;
			publishProgress();
			ret = false;
		}
		return ret;
	}

	protected void onCopyFinished(Boolean paramBoolean) {
		if (this.mainView.app != null) {
			if (this.progressDialog != null)
				this.progressDialog.dismiss();
			// On failure nothing more happens here; any message comes from onProgressUpdate.
			if (paramBoolean.booleanValue()) {
				this.mainView.activeDialog = this.mainView
						.createSimplePasteDialog();
				this.mainView.activeDialog.show();
				Message localMessage = new Message();
				localMessage.what = 2;
				localMessage.obj = copiedItems;
				this.mainView.mtpWorker.workHandler.sendMessage(localMessage);
			}
		}
	}

	protected void showInsufficientCapacity(Void[] paramArrayOfVoid) {
		// Checked in the same order as the background step: size limit, then internal capacity,
		// then device capacity.
		if (this.sizeExceeded) {
			Toast.makeText(this.mainView, R.string.over_4g_size, Toast.LENGTH_SHORT).show();
		} else if (this.internalCapacity - this.freeSpace[2] < 10485760L) {
			new AlertDialog.Builder(this.mainView)
					.setTitle(R.string.Insufficient_capacity)
					.setMessage(R.string.Insufficient_capacity_internal_memory)
					.setPositiveButton(R.string.ok,
							new InternalCapacityClickListener(this)).show();
		} else if (this.deviceCapacity - this.freeSpace[2] < 10485760L) {
			new AlertDialog.Builder(this.mainView)
					.setTitle(R.string.Insufficient_capacity)
					.setMessage(R.string.Insufficient_capacity_connected_device)
					.setPositiveButton(R.string.ok,
							new DeviceCapacityClickListener(this)).show();
		}
	}

	protected Boolean doInBackground(Void[] paramArrayOfVoid) {
		return copyInBackground(paramArrayOfVoid);
	}

	protected void onPostExecute(Boolean paramBoolean) {
		onCopyFinished(paramBoolean);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		this.selectedItems = new ArrayList();
		this.copiedItems = new ArrayList();
		this.progressDialog = ProgressDialog.show(this.mainView, "",
				this.mainView.getString(R.string.waiting), true);
		selectedItems.addAll(this.mainView.pasteItems);
	}

	protected void onProgressUpdate(Void[] paramArrayOfVoid) {
		showInsufficientCapacity(paramArrayOfVoid);
	}
}
