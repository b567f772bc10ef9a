/*
 * A dialog click listener that takes no action; the MainView it keeps is never read.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class IdleClickListener implements DialogInterface.OnClickListener
{

  final MainView mainView;

IdleClickListener(MainView view)
{
  this.mainView = view;
}

public void onClick(DialogInterface dialog, int which)
{
}
}
