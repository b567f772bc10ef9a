/*
 * Callback run by MediaScanner after it deletes a scanned file.
 */
package com.almero.filemanager.search.engine;

public interface OnScanDoneListener {

	void onDone();
}
