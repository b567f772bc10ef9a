/*
 * Consumes every touch event by returning true, so the touch handling of the attached view never
 * runs.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class RecentBlockTouchListener
  implements View.OnTouchListener
{
  final RecentView recentView;

  RecentBlockTouchListener(RecentView view)
  {
    this.recentView = view;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    return true;
  }
}
