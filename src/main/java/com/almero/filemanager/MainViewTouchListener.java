/*
 * Touch handler that consumes every touch on its view by always returning true, so the view's own
 * touch handling never receives it.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class MainViewTouchListener implements View.OnTouchListener {

  final MainView mainView;
  
  MainViewTouchListener(MainView mainView) {
    this.mainView = mainView;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent motion) {
    return true;
  }
}
