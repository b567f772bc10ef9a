/*
 * Scans a shortcut's file with the media scanner, then opens the scanned item's content URI in a
 * viewer. The constructor connects, the connected callback starts the scan, and the completion
 * callback launches the activity and disconnects.
 */
package com.almero.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanLaunchClient
	implements android.media.MediaScannerConnection.MediaScannerConnectionClient
{
	final ShortcutFileActor actor;
	private MediaScannerConnection scanner;

	public void onMediaScannerConnected()
	{
		scanner.scanFile(actor.fileItem.getFile().getAbsolutePath(), null);
	}

	public void onScanCompleted(String s, Uri uri)
	{
		Intent intent = (new Intent("android.intent.action.VIEW")).setData(uri);
		intent.putExtra("SingleItemOnly", false);
		intent.putExtra("mediaTypes", 1);
		try
		{
			// When no activity can handle the intent, the actor's not-found toast is shown.
			actor.startActivity(intent);
		}
		catch (ActivityNotFoundException activitynotfoundexception)
		{
			actor.notFoundToast.show();
		}
		// Disconnects after the launch attempt, whether or not it succeeded.
		scanner.disconnect();
	}

	MediaScanLaunchClient(ShortcutFileActor shortcutfileactor)
	{
		this.actor = shortcutfileactor;
		scanner = null;
		// The scanner is assigned before connect, because onMediaScannerConnected reads it.
		scanner = new MediaScannerConnection(shortcutfileactor.getApplicationContext(), this);
		scanner.connect();
	}
}
