/*
 * A dialog click listener that closes CapacityView by calling its finish method, whichever button
 * was pressed.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class CapacityCloseListener implements DialogInterface.OnClickListener
  {

  final CapacityView capacityView;

CapacityCloseListener(CapacityView view)
  {
  this.capacityView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  this.capacityView.finish();
  }
}
