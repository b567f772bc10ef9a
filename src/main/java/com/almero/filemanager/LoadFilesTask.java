/*
 * Fetches a file list in the background for the mode given at construction and, on the UI thread,
 * copies it into mainView.currentFiles and switches the list, grid and empty views to match. Modes
 * 0–11 and 18 read from the search engine and 12–17 from mtpHost; modes 4 and 17 need one FileItem
 * passed to execute, and the rest ignore it. The task clears mainView.loadTask when it ends or is
 * cancelled, and resets the search engine's cancelled flag on start so an earlier cancel does not
 * stop this load.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.adapter.ItemSummaryLoader;

import java.io.File;
import java.util.List;

public class LoadFilesTask extends AsyncTask<FileItem, Void, Void> {
	final MainView mainView;
	private int mode;
	private String path;
	private List<FileItem> result;
	/**
	 * One-slot out-parameter that listPreviousFolder fills with the scroll position to restore.
	 */
	private Integer[] topPosition = new Integer[] { Integer.valueOf(0) };

	public LoadFilesTask(MainView paramMainView, int paramInt) {
		this.mainView = paramMainView;
		this.mode = paramInt;
	}

	protected Void loadInBackground(FileItem[] paramArrayOfFileItem) {
		switch (this.mode) {
		case 0:
			this.result = this.mainView.app.getSearchEngine().listInternalStorage();
			break;
		case 1:
			this.result = this.mainView.app.getSearchEngine().listExternalStorage();
			break;
		case 2:
			this.result = this.mainView.app.getSearchEngine().listOtgStorage();
			break;
		case 3:
			this.result = this.mainView.app.getSearchEngine().reloadCurrentFolder();
			break;
		case 4:
			this.path = paramArrayOfFileItem[0].getFile().getAbsolutePath();
			this.result = this.mainView.app.getSearchEngine().listFolder(this.path,
					this.mainView.getFirstVisiblePosition(), true);
			break;
		case 5:
			this.result = this.mainView.app.getSearchEngine().listPreviousFolder(this.topPosition);
			// Stored here and applied by onFilesLoaded, which scrolls to it and then resets it to
			// 0, so a saved position affects one load only.
			this.mainView.firstVisiblePosition = this.topPosition[0].intValue();
			break;
		case 6:
			this.result = this.mainView.app.getSearchEngine().listFolder(
					new File(this.mainView.app.getSearchEngine().getCurrentPath()).getParent(),
					this.mainView.getFirstVisiblePosition(), true);
			break;
		case 7:
			this.result = this.mainView.app.getSearchEngine().listCategory(1);
			break;
		case 8:
			this.result = this.mainView.app.getSearchEngine().listCategory(2);
			break;
		case 9:
			this.result = this.mainView.app.getSearchEngine().listCategory(3);
			break;
		case 10:
			this.result = this.mainView.app.getSearchEngine().listCategory(4);
			break;
		case 11:
			this.result = this.mainView.app.getSearchEngine().listCategory(5);
			break;
		case 18:
			this.result = this.mainView.app.getSearchEngine().listCategory(8);
			break;
		case 12:
			this.result = this.mainView.mtpHost
					.enterStorage(this.mainView.internalStorageName);
			break;
		case 13:
			this.result = this.mainView.mtpHost
					.enterStorage(this.mainView.secondStorageName);
			break;
		case 14:
			this.result = this.mainView.mtpHost.navigate(null, 4);
			break;
		case 15:
			this.result = this.mainView.mtpHost.navigate(null, 2);
			break;
		// Modes 15 and 16 make the same call.
		case 16:
			this.result = this.mainView.mtpHost.navigate(null, 2);
			break;
		case 17:
			FileItem item = paramArrayOfFileItem[0];
			this.result = this.mainView.mtpHost.navigate(item, 1);
			break;
		default:
			// Unknown modes leave result null, so onFilesLoaded clears the list and shows an empty
			// list.
			break;
		}
		return null;
	}

	/**
	 * AsyncTask skips onPostExecute after a cancel, so this is where the search engine is told to
	 * stop, the spinner is hidden and a refresh is flagged.
	 */
	protected void onCancelled() {
		super.onCancelled();
		this.mainView.app.getSearchEngine().setCancelled(true);
		this.mainView.progressCircle.setVisibility(View.INVISIBLE);
		this.mainView.needsRefresh = true;
		this.mainView.loadTask = null;
	}

	protected void onFilesLoaded(Void paramVoid) {
		super.onPostExecute(paramVoid);
		// Without a list adapter nothing is updated, and loadTask stays set.
		if (this.mainView.listAdapter != null) {
			if (!this.mainView.currentFiles.isEmpty())
				this.mainView.currentFiles.clear();
			if (this.result != null)
				this.mainView.currentFiles.addAll(this.result);
			this.mainView.cachedItems.clear();
			this.mainView.focusItems.clear();
			this.mainView.clearFocusedItem();
			this.mainView.showSearchActionView();
			this.mainView.progressCircle.setVisibility(View.INVISIBLE);
			this.mainView.updateMenu(this.mainView.optionsMenu);
			int mode = this.mainView.getViewMode();
			if (this.mainView.currentFiles.size() != 0) {
				mainView.emptyText.setVisibility(View.INVISIBLE);
				mainView.emptyImage.setVisibility(View.INVISIBLE);
				// View mode 1 shows the list and 0 the grid; other values leave both as they were.
				if (mode == 1) {
					mainView.listView.setVisibility(View.VISIBLE);
					mainView.gridView.setVisibility(View.GONE);
				} else if (mode == 0) {
					mainView.listView.setVisibility(View.GONE);
					mainView.gridView.setVisibility(View.VISIBLE);
				}

			} else {
				// With no files, the empty text and image show unless the static
				// MainView.currentMode is 1; both item views are hidden either way.
				if (MainView.currentMode == 1) {
					mainView.emptyText.setVisibility(View.INVISIBLE);
					mainView.emptyImage.setVisibility(View.INVISIBLE);
				} else {
					mainView.emptyText.setVisibility(View.VISIBLE);
					mainView.emptyImage.setVisibility(View.VISIBLE);
				}
				mainView.listView.setVisibility(View.GONE);
				mainView.gridView.setVisibility(View.GONE);
			}

			this.mainView.listAdapter.notifyDataSetChanged();
			this.mainView.gridAdapter.notifyDataSetChanged();
			if (mode == 1) {
				this.mainView.listAdapter.startSummaryLoading();
				this.mainView.listView.setSelectionFromTop(
						this.mainView.firstVisiblePosition, 0);
			} else if (mode == 0) {
				this.mainView.gridAdapter.startSummaryLoading();
				this.mainView.gridView.smoothScrollToPositionFromTop(
						this.mainView.firstVisiblePosition, 0, 0);
			}

			this.mainView.firstVisiblePosition = 0;
			this.mainView.updatePathView();
			if (this.mainView.refreshRequested) {
				Toast.makeText(this.mainView, R.string.refreshed, Toast.LENGTH_SHORT).show();
				this.mainView.refreshRequested = false;
			}
			this.mainView.loadTask = null;
		}
	}

	protected Void doInBackground(FileItem[] paramArrayOfFileItem) {
		return loadInBackground(paramArrayOfFileItem);
	}

	protected void onPostExecute(Void paramVoid) {
		onFilesLoaded(paramVoid);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		this.mainView.hideSearchActionView();
		this.mainView.progressCircle.setVisibility(View.VISIBLE);
		// Summary loading stops before the list changes and is restarted for the shown adapter in
		// onFilesLoaded.
		this.mainView.listAdapter.stopSummaryLoading();
		this.mainView.gridAdapter.stopSummaryLoading();
		this.mainView.app.getSearchEngine().setCancelled(false);
		FileItemWorker.setQuiet(false);
		ItemSummaryLoader.setUpdatesPaused(false);
	}
}
