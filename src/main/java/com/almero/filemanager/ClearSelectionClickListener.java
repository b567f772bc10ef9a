/*
 * On a button press, asks pasteThread to stop and clears clipboardIsCut, so the stopped paste is
 * no longer treated as a cut.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ClearSelectionClickListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

ClearSelectionClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  this.mainView.pasteThread.requestStop();
  if(this.mainView.clipboardIsCut)
    {
    this.mainView.clipboardIsCut = false;
    }
  }
}
