/*
 * Hides the soft keyboard when the location spinner is touched, using the spinner's window token;
 * returning false leaves the touch to the spinner so it still opens.
 */
package com.almero.filemanager.search.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener
  implements View.OnTouchListener
{
  final SearchCustomActivity activity;

  HideKeyboardTouchListener(SearchCustomActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.spinner.getWindowToken(), 0);
    return false;
  }
}
