package com.almero.filemanager;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans recentView.lastOpenedItemName, read when the connection is up, and then disconnects when the scan
 * completes.
 */
class RecentMediaScanner
  implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection scanner = null;

	final RecentView recentView;

	RecentMediaScanner(RecentView view) {
		this.recentView = view;
		this.scanner = new MediaScannerConnection(
				this.recentView.getApplicationContext(), this);
		this.scanner.connect();
	}

	public void onMediaScannerConnected() {
		this.scanner.scanFile(this.recentView.lastOpenedItemName, null);
	}

	public void onScanCompleted(String path, Uri uri) {
		this.scanner.disconnect();
	}
}
