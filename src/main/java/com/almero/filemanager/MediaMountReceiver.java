/*
 * Broadcast receiver that rebuilds the main view's storage targets for each intent it receives. It
 * then calls handleStorageUnmount for the media-unmounted action only; the mounted, removed and
 * eject actions get no further handling.
 */
package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends BroadcastReceiver {

  final MainView mainView;
  
  MediaMountReceiver(MainView mainView) {
    super();
    this.mainView = mainView;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {      
    mainView.buildStorageTargets();
    String action = intent.getAction();
    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
      
    } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
      mainView.handleStorageUnmount();
    } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
      
    } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
      
    }
  }
}
