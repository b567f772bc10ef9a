/*
 * Refreshes the adapter only when arg1 lies in the visible range and no fling is under way. For
 * example, firstVisible 10 with visibleCount 5 accepts indices 10 to 15.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class RecentMessageCallback
  implements Handler.Callback
{
  final RecentView recentView;

  RecentMessageCallback(RecentView view)
  {
    recentView = view;
  }

  public boolean handleMessage(Message message)
  {
    if ((message != null) && 
      (recentView.firstVisible <= message.arg1) && (message.arg1 <= recentView.firstVisible + recentView.visibleCount) &&
      (recentView.fileItemsAdapter != null) && (!recentView.scrolling)) {
      recentView.fileItemsAdapter.notifyDataSetChanged();
    }

    return true;
  }
}
