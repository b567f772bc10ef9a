/*
 * When the dialog is dismissed, cancels mtpWorker and clears clipboardIsCut, without the timed
 * dialog that CopyStopClickListener shows.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class CopyStopDismissListener implements DialogInterface.OnDismissListener
  {

  final MainView mainView;

CopyStopDismissListener(MainView view)
  {
  this.mainView = view;
  }

public void onDismiss(DialogInterface dialog)
  {
  this.mainView.mtpWorker.cancel();
  this.mainView.clipboardIsCut = false;
  }
}
