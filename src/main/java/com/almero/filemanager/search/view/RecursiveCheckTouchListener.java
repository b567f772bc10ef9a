/*
 * Hides the soft keyboard when the recursive check box is touched; returning false lets the box
 * still receive the touch and toggle as usual.
 */
package com.almero.filemanager.search.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class RecursiveCheckTouchListener
  implements View.OnTouchListener
{
  final SearchCustomActivity activity;

  RecursiveCheckTouchListener(SearchCustomActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.recursiveCheckBox.getWindowToken(), 0);
    return false;
  }
}
