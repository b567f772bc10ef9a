/*
 * Renames each selected item in the background to one base name. Every item after the first gets
 * an index suffix, and files keep their extension. onPreExecute clears the MainView adapters,
 * opens progress dialog type 0 and resets the counters. renameFiles asks the MTP host to rename
 * each item and publishes progress when the app reports dirty. finishRename closes the dialog,
 * shows the outcome in a toast and reports code 0 to owner.host.onResult. A failed rename stops
 * the loop and returns errorCode.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

public class RenameTask2 extends AsyncTask<String, Void, Integer> {
	final ContentManageHelper host;
	/**
	 * Checked between items together with isCancelled, so a stop takes effect before the next
	 * rename.
	 */
	public boolean stopRequested;
	private int totalCount;
	private int renamedCount;
	private String baseName;
	final int errorCode;
	final int successCode;
	final int existsCode;

	public RenameTask2(ContentManageHelper helper) {
		host = helper;

		// --- Return value --------- 
		errorCode = -1;
		successCode = 0;
		existsCode = 1;

		totalCount = 0;
		renamedCount = 0;
	}

	@Override
 	protected Integer doInBackground(String... args) {
		return Integer.valueOf(renameFiles(args));
	}

	protected Integer renameFiles(String... args) {
		String suffix = new String();

		// totalCount is set in onPreExecute, so an empty selection returns successCode without
		// renaming anything.
		if (totalCount > 0) {
			baseName = args[0];

			for (FileItem item : host.selectedItems) {
				if (isCancelled())
					break;

				if (stopRequested)
					break;

				suffix = "";
				String indexStr = "";

				// Example: base "photo" with a.jpg, b.jpg and a folder, in that order, gives
				// photo.jpg, photo(1).jpg and photo(2), because folders get no extension.
				if (renamedCount != 0)
					indexStr = String.format("(%d)", renamedCount);

				if (!item.isDirectory()) {
					if (item.getExtension() != null && !item.getExtension().isEmpty())
						suffix = "." + item.getExtension();
					else
						suffix = "";
				}

				if (ContentManageHelper.app.getMtpHost().renameItem(item, baseName + indexStr + suffix)) {
					renamedCount++;
					if (ContentManageHelper.app.isDirty())
						reportProgress();
				} else {
					// Items renamed before the failure keep their new names.
					return errorCode;
				}
			}
		}

		return successCode;
	}

	public void reportProgress() {
		publishProgress(new Void[0]);
	}

	@Override
	protected void onProgressUpdate(Void... args) {
		updateProgress(args);
	}

	protected void updateProgress(Void... args) {
		super.onProgressUpdate(args);

		int currentCount = renamedCount;

		host.countView.setText(String.format("%d", currentCount) + "/" + totalCount);
		host.nameView.setText(baseName);

		if (host.progressBar != null) {
			// Example: 3 of 4 renamed gives 3*100/4 = 75 percent; a totalCount of 0 is checked
			// first to avoid dividing by zero.
			if (totalCount != 0)
				host.progressBar.setProgress(currentCount * 100 / totalCount);
			else
				host.progressBar.setProgress(0);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishRename(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (host.activity instanceof MainView)
			((MainView)host.activity).clearAdapters();

		host.showPasteProgressDialog(0);

		totalCount = host.selectedItems.size();
		renamedCount = 0;
		stopRequested = false;
	}

	protected void finishRename(Integer result) {
		boolean isSuccess = true;

		super.onPostExecute(result);
		if (host.pasteDialog != null) {
			host.pasteDialog.dismiss();
			host.pasteDialog = null;
		}

		if (result.intValue() == existsCode) {
			if (host.activity != null)
				Toast.makeText(host.activity, String.format(host.activity.getString(R.string.file_already_exist), new Object[] { baseName }), Toast.LENGTH_SHORT).show();

			isSuccess = false;

		} else if (result.intValue() == errorCode) {
			if (host.activity != null)
				Toast.makeText(host.activity, host.activity.getString(R.string.file_name_error), Toast.LENGTH_SHORT).show();

			isSuccess = false;

		} else {
			if (host.activity != null)
				Toast.makeText(host.activity, String.format(host.activity.getString(R.string.n_renamed), new Object[] { Integer.valueOf(renamedCount) }), Toast.LENGTH_SHORT).show();
		}

		// Code 0 is sent whether or not the renames succeeded; isSuccess carries the outcome.
		host.host.onResult(0, null, isSuccess);
		renamedCount = 0;
		host.zipTask = null;
	}
}
