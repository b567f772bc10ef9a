/*
 * Opens an item from the connected device: folders are navigated, and files pass size checks
 * before OpenFileTask downloads and opens them.
 */
package com.almero.filemanager;

import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

class ItemClickHandler {
	final MainView mainView;

	ItemClickHandler(MainView paramMainView) {
		this.mainView = paramMainView;
	}

	final void openItem(FileItem item) {
		long size;
		this.mainView.lastItem = item;
		if(!mainView.clipboardIsCut) {
			mainView.copyPaths.clear();
		}

		if(mainView.lastItem.getObjectInfo() != null) {
			if(this.mainView.lastItem.isDirectory()) {
				this.mainView.navigateTo(17, this.mainView.lastItem);
			}
			else {
				size = mainView.lastItem.getSize();
				// 4294967295 is 2^32 − 1; a file must also be strictly smaller than internal free
				// space. Example: 800 × 1024 × 1024 bytes with 2 GiB free is above 734003200 (700
				// × 1024 × 1024), so the large-file dialog shows.
				if(size >= 4294967295L) {
					Toast.makeText(this.mainView, R.string.over_4g_size, Toast.LENGTH_SHORT).show();
				}
				else if(CapacityView.getInternalFreeSize() > size) {
					if(size > 734003200) {
						this.mainView.createLargeFileDialog().show();
					}
					else {
						new OpenFileTask(this.mainView, item, false).execute(new Void[0]);
					}
				}
				else {
					Toast.makeText(this.mainView, R.string.memory_not_sufficient, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
