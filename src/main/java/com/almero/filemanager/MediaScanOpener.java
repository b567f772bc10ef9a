/*
 * Opens a file through the media scanner: the constructor connects, onMediaScannerConnected scans
 * parent.selectedItem, and onScanCompleted launches a VIEW intent on the returned URI with request
 * code 4 and then disconnects.
 */
package com.almero.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanOpener implements MediaScannerConnection.MediaScannerConnectionClient
{
   final FileOpener parent;
   private MediaScannerConnection scanner;

   MediaScanOpener(FileOpener param)
   {
      this.scanner = null;
      this.parent = param;
      this.scanner = new MediaScannerConnection(param.mainView.getApplicationContext(), this);
      this.scanner.connect();
   }

   public void onMediaScannerConnected()
   {
      // selectedItem is read when the connection arrives, not when this object is built; a null
      // MIME type lets the scanner infer it from the extension.
      this.scanner.scanFile(this.parent.selectedItem.getFile().getAbsolutePath(), null);
   }

   public void onScanCompleted(String path, Uri uri)
   {
      Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
      intent.putExtra("SingleItemOnly", false);
      intent.putExtra("mediaTypes", 1);

      try {
         if(!this.parent.mainView.mtpHost.isStorageMode()) {
            this.parent.mainView.saveFirstVisiblePosition();
            this.parent.mainView.needsRefresh = true;
         }

         this.parent.mainView.ignoreItemClick = true;
         this.parent.mainView.startActivityForResult(intent, 4);
      }
      catch(ActivityNotFoundException e) {
         this.parent.mainView.noFileToast.show();
      }
      // Reached after both a launch and a missing handler, so the connection is closed in either
      // case.
      this.scanner.disconnect();
   }
}
