/*
 * Used for media outside hidden directories. It connects to the media scanner as soon as it is
 * built, scans the item's file, returns the Uri the scan reports as the chooser's result, and
 * finishes the chooser.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.almero.filemanager.search.engine.FileItem;

class MediaScanReturnClient implements MediaScannerConnection.MediaScannerConnectionClient {
	final FileOpenHandler opener;
	
	private final FileItem item;
	private MediaScannerConnection scannerConnection;
	
	MediaScanReturnClient(final FileOpenHandler opener, final FileItem item) 
	{
		this.opener = opener;
		this.item = item;
		scannerConnection = null;
		
		scannerConnection = new MediaScannerConnection(opener.chooser.getApplicationContext(), this);
		scannerConnection.connect();
	}
	
	@Override
	public void onMediaScannerConnected() 
	{
		// With no MIME type given, the scanner infers the type from the extension.
		scannerConnection.scanFile(item.getFile().getAbsolutePath(), null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) 
	{
		Intent videochoose = opener.chooser.getIntent();
		// The Uri from onScanCompleted may be null when the scan fails; it is passed on unchanged.
		videochoose.setData(uri);
		opener.chooser.setResult(Activity.RESULT_OK, videochoose);
		scannerConnection.disconnect();
		
		opener.chooser.finish();
	}
	
}
