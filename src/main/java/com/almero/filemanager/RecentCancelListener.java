/*
 * When the dialog is cancelled, drops the pending selection. A cut clears cutList and resets
 * isCut, a copy clears copyList, and a matching toast is shown.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.Toast;

class RecentCancelListener
  implements DialogInterface.OnCancelListener
{
  final RecentView recentView;

  RecentCancelListener(RecentView view)
  {
    this.recentView = view;
  }

  public void onCancel(DialogInterface dialog)
  {
    if (recentView.isCut)
    {
      recentView.isCut = false;
      recentView.cutList.clear();
      Toast.makeText(recentView, R.string.cut_canceld, Toast.LENGTH_SHORT).show();
    } else {
      recentView.copyList.clear();
      Toast.makeText(recentView, R.string.copy_canceld, Toast.LENGTH_SHORT).show();
    }
  }
}
