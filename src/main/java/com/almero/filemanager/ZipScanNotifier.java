/*
 * Scans the archive task's target file over a media scanner connection opened in the constructor.
 * It disconnects as soon as the scan completes and does not use the resulting path or URI.
 */
package com.almero.filemanager;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ZipScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient
{
  final ArchiveTask archiveTask;
  private MediaScannerConnection scanner = null;

  ZipScanNotifier(ArchiveTask task)
  {
    this.archiveTask = task;
    
    scanner = new MediaScannerConnection(archiveTask.owner.context, this);
    scanner.connect();
  }

  public void onMediaScannerConnected()
  {
    scanner.scanFile(archiveTask.target.getAbsolutePath(), null);

  }

  public void onScanCompleted(String path, Uri uri)
  {
    scanner.disconnect(); 

  }
}
