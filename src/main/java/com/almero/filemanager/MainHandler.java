/*
 * Handles paste progress and result messages on the main thread, dispatching on Message.what to
 * update mainView's paste dialog text, progress bar, clipboard lists and file list. Codes 0–2
 * update progress, 3 and 11 finish a paste, 4, 5, 7 and 12 report problems, 6 and 9 open an
 * overwrite dialog for pasteThread or mtpWorker, 8 inserts or replaces one item, and 10 navigates.
 * Unknown codes are ignored.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

class MainHandler extends Handler {
	final MainView mainView;

	MainHandler(MainView paramMainView) {
		this.mainView = paramMainView;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 0:
			// obj must be a String for codes 0, 2, 6 and 9, or the cast throws ClassCastException.
			mainView.pasteCountText.setText((String) paramMessage.obj);
			break;
		case 1:
			if (mainView.pasteProgress != null)
				mainView.pasteProgress.setProgress(paramMessage.arg1);
			break;
		case 2:
			// Example: arg1 3 with pasteTotalCount 10 shows 3/10.
			mainView.pasteCountText.setText(new StringBuilder()
					.append(String.format("%d", Integer
							.valueOf(paramMessage.arg1))).append("/")
					.append(mainView.pasteTotalCount).toString());
			mainView.pasteNameText.setText((String) paramMessage.obj);
			break;
		case 3:
			if (mainView.clipboardIsCut) {
				// Moved items are removed while clipboardIsCut is still true, then the flag is
				// cleared; arg1 is the pasted count, and a toast shows only when it is above 0.
				mainView.removeMovedItems();
				mainView.clipboardIsCut = false;
			}
			if (mainView.pasteItems != null)
				mainView.pasteItems.clear();
			if (mainView.selectedItems != null)
				mainView.selectedItems.clear();
			if (mainView.cutItems != null)
				mainView.cutItems.clear();
			if (mainView.copyPaths != null)
				mainView.copyPaths.clear();
			if (mainView.activeDialog != null) {
				mainView.activeDialog.dismiss();
				mainView.activeDialog = null;
			}
			if (paramMessage.arg1 > 0) {
				Toast.makeText(
						mainView,
						String.format(
								mainView.getString(R.string.n_pasted),
								Integer.valueOf(paramMessage.arg1)), Toast.LENGTH_SHORT)
						.show();
			}
			mainView.refreshCurrentFiles();
			break;
		case 4:
			if (mainView.activeDialog != null) {
				mainView.activeDialog.dismiss();
				mainView.activeDialog = null;
			}
			Toast.makeText(mainView, R.string.no_files, Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if (mainView.activeDialog != null) {
				mainView.activeDialog.dismiss();
				mainView.activeDialog = null;
			}
			if (mainView.clipboardIsCut) {
				mainView.clipboardIsCut = false;
			}
			mainView.cutItems.clear();
			mainView.copyPaths.clear();
			mainView.showPasteSameItemError();
			mainView.notifyAdapters();
			break;
		case 6:
			mainView.createOverwriteDialog(mainView.pasteThread,
					(String) paramMessage.obj).show();
			break;
		case 7:
			mainView.showAlert(R.string.paste_error, R.string.execution_error);
			if (mainView.clipboardIsCut) {
				mainView.clipboardIsCut = false;
				mainView.cutItems.clear();
				mainView.copyPaths.clear();
			}
			break;
		case 8:
			FileItem item = (FileItem) paramMessage.obj;
			if (mainView.currentFiles != null) {
				// Replace an existing entry for the same path with the updated item
				for (FileItem local : (List<FileItem>) mainView.currentFiles) {
					if (local.getFile().getAbsolutePath()
							.equals(item.getFile().getAbsolutePath())) {
						// Breaking right after remove keeps the for-each iterator from running on
						// the changed list, which could throw ConcurrentModificationException.
						mainView.currentFiles.remove(local);
						break;
					}
				}

				// The item is appended whether or not a match was removed, so an updated item
				// moves to the end before the refresh.
				mainView.currentFiles.add(item);
				mainView.refreshCurrentFiles();
			}
			break;
		case 9:
			mainView.createOverwriteDialog(mainView.mtpWorker,
					(String) paramMessage.obj).show();
			break;
		case 10:
			mainView.navigateTo(14, null);
			break;
		case 11:
			if (mainView.clipboardIsCut) {
				mainView.removeMovedItems();
				mainView.clipboardIsCut = false;
			}
			if (mainView.activeDialog != null) {
				mainView.activeDialog.dismiss();
			}
			if (mainView.pasteItems != null) {
				mainView.pasteItems.clear();
			}
			mainView.refreshCurrentFiles();
			break;
		case 12:
			if (mainView.pasteItems != null)
				mainView.pasteItems.clear();
			if (mainView.selectedItems != null)
				mainView.selectedItems.clear();
			if (mainView.cutItems != null)
				mainView.cutItems.clear();
			if (mainView.copyPaths != null)
				mainView.copyPaths.clear();
			if (mainView.activeDialog != null) {
				mainView.activeDialog.dismiss();
				mainView.activeDialog = null;
			}
			// In storage mode it navigates as code 10 does; otherwise the current list is
			// refreshed.
			if (mainView.mtpHost.isStorageMode()) {
				mainView.navigateTo(14, null);
			} else {
				mainView.refreshCurrentFiles();
			}
			Toast.makeText(mainView, R.string.paste_file_error, Toast.LENGTH_SHORT).show();
		}
	}
}
