/*
 * Swallows touches while the progress view is visible and lets them through otherwise, by
 * returning isProgressVisible.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class RecentTouchListener
  implements View.OnTouchListener
{
  final RecentView recentView;

  RecentTouchListener(RecentView view)
  {
    this.recentView = view;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    boolean isHandled = recentView.isProgressVisible();
    return isHandled;
  }
}
