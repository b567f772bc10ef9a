/*
 * Cancels fileScanner on a button press; the null check lets the press do nothing when no scanner
 * has been created.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

RefreshClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  if(this.mainView.fileScanner != null)
    {
    this.mainView.fileScanner.cancel();
    }
  }
}
