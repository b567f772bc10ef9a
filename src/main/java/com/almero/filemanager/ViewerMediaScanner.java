/*
 * Scans the file held in opener.item over a media scanner connection. When the scan returns a URI,
 * it launches a VIEW intent for it with request code 2, or shows the not-found toast if no
 * activity handles it. The connection is opened in the constructor and closed after the launch
 * attempt.
 */
package com.almero.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class ViewerMediaScanner
  implements MediaScannerConnection.MediaScannerConnectionClient
{
  final FileOpener2 opener;
  private MediaScannerConnection scanner = null;

  ViewerMediaScanner(FileOpener2 opener1)
  {
    this.opener = opener1;

    this.scanner = new MediaScannerConnection(this.opener.recentView.getApplicationContext(), this);
    this.scanner.connect();
  }

  public void onMediaScannerConnected()
  {
    this.scanner.scanFile(this.opener.item.getFile().getAbsolutePath(), null);
  }

  public void onScanCompleted(String path, Uri uri)
  {
    Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
    intent.putExtra("SingleItemOnly", false);
    intent.putExtra("mediaTypes", 1);
    try {
      this.opener.recentView.heldOnRename = true;
      this.opener.recentView.startActivityForResult(intent, 2);
    } catch (ActivityNotFoundException e) {
      this.opener.recentView.fileNotFoundToast.show();
    }

    this.scanner.disconnect();
  }
}
