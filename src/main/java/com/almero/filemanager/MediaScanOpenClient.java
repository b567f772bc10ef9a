/*
 * Scans one media file and then ends the chooser with the Uri the scanner returns. The constructor
 * connects at once. On connection the file is scanned; on completion the Uri is set as the result
 * data, the connection is closed and the chooser finishes.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.almero.filemanager.search.engine.FileItem;

class MediaScanOpenClient implements MediaScannerConnection.MediaScannerConnectionClient {
	final FileOpenHandler opener;
	
	private final FileItem item;
	
	private MediaScannerConnection scannerConnection;
	
	MediaScanOpenClient(final FileOpenHandler opener, final FileItem item) {
		this.opener = opener;
		this.item = item;
		scannerConnection = null;
		
		scannerConnection = new MediaScannerConnection(opener.chooser.getApplicationContext(), this);
		scannerConnection.connect();
	}
	
	@Override
	public void onMediaScannerConnected() 
	{
		// A null MIME type lets the scanner take the type from the file extension.
		scannerConnection.scanFile(item.getFile().getAbsolutePath(), null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		Intent videochoose = opener.chooser.getIntent();
		videochoose.setData(uri);
		// The result is set before finish so that it reaches the caller.
		opener.chooser.setResult(Activity.RESULT_OK, videochoose);
		scannerConnection.disconnect();
		
		opener.chooser.finish();
	}
	
}
