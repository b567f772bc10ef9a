/*
 * When the dialog is dismissed, cancels mtpWorker and clears clipboardIsCut, without the timed
 * progress dialog that CopyCancelClickListener shows.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class CopyCancelDismissListener implements DialogInterface.OnDismissListener
  {

  final MainView mainView;

CopyCancelDismissListener(MainView view)
  {
  this.mainView = view;
  }

public void onDismiss(DialogInterface dialog)
  {
  this.mainView.mtpWorker.cancel();
  this.mainView.clipboardIsCut = false;
  }
}
