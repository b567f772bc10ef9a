/*
 * Switches the view to the item picked in the dialog, then saves the resulting view mode as the
 * view option for the current collection when that mode is 0 or 1. Any other mode is applied but
 * not saved.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class SortOrderClickListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

SortOrderClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  dialog.dismiss();
  this.mainView.switchView(which);
  int viewMode = this.mainView.getViewMode();
  if(viewMode == 0)
    {
    this.mainView.app.getAppSettings().setViewOptionForType(this.mainView.collection, 0);
    }
  else if(viewMode == 1)
    {
    this.mainView.app.getAppSettings().setViewOptionForType(this.mainView.collection, 1);
    }
  }
}
