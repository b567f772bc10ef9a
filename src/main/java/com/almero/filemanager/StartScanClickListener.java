/*
 * On a button press, runs an OpenFileTask for lastItem with its boolean argument set to true.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class StartScanClickListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

StartScanClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  (new OpenFileTask(this.mainView, this.mainView.lastItem, true)).execute(new Void[0]);
  }
}
