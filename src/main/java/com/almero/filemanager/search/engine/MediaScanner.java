/*
 * Scans one file into the media store. The constructor connects, onMediaScannerConnected requests
 * the scan, and onScanCompleted disconnects. When delete was requested and the scan yielded a URI,
 * it then removes the media entry and the file, and notifies the listener if one is set.
 */
package com.almero.filemanager.search.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private boolean deleteSource = false;
	private MediaScannerConnection connection;
	private String path = null;
	private ContentResolver resolver;
	private OnScanDoneListener listener;

	public MediaScanner(Context context, String path, boolean delete) {
		this.path = path;
		this.deleteSource = delete;
		this.resolver = context.getContentResolver();
		this.connection = new MediaScannerConnection(context, this);
		this.connection.connect();
	}

	public void onMediaScannerConnected() {
		this.connection.scanFile(this.path, (String) null);
	}

	public void onScanCompleted(String path, Uri uri) {
		this.connection.disconnect();
		// Nothing is deleted when the scan returned no URI.
		if (deleteSource && uri != null) {
			this.resolver.delete(uri, (String) null, (String[]) null);
			(new File(path)).delete();
			if (listener != null) {
				listener.onDone();
			}
		}
	}
}
