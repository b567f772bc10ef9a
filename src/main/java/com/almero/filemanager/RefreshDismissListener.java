/*
 * Cancels fileScanner when the dialog is dismissed; the null check lets the dismissal do nothing
 * when no scanner exists.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class RefreshDismissListener implements DialogInterface.OnDismissListener
  {

  final MainView mainView;

RefreshDismissListener(MainView view)
  {
  this.mainView = view;
  }

public void onDismiss(DialogInterface dialog)
  {
  if(this.mainView.fileScanner != null)
    {
    this.mainView.fileScanner.cancel();
    }
  }
}
