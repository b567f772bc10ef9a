/*
 * Does the same as ClearSelectionClickListener when the dialog is dismissed: it stops pasteThread
 * and resets clipboardIsCut to false.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ClearSelectionDismissListener implements DialogInterface.OnDismissListener
  {

  final MainView mainView;

ClearSelectionDismissListener(MainView view)
  {
  this.mainView = view;
  }

public void onDismiss(DialogInterface dialog)
  {
  this.mainView.pasteThread.requestStop();
  if(this.mainView.clipboardIsCut)
    {
    this.mainView.clipboardIsCut = false;
    }
  }
}
