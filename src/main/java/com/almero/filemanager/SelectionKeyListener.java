/*
 * Toggles the checked state of the selected list row from the keyboard while MainView.currentMode
 * is 2. Enter toggles on key up, but only when its key down also came in mode 2; D-pad center
 * toggles at once on key down. The method always returns false, so the view still handles every
 * key itself.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;

class SelectionKeyListener implements View.OnKeyListener
  {

  final MainView mainView;

SelectionKeyListener(MainView view)
  {
  this.mainView = view;
  }

public boolean onKey(View view, int keyCode, KeyEvent event)
  {
  // Enter: key down records the mode, and key up toggles only if that down happened in mode 2.
  if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
    {
    if(event.getAction() == KeyEvent.ACTION_UP && MainView.currentMode == 2)
      {
      if(this.mainView.keyDownMode == MainView.currentMode)
        {
        // The new state is the inverse of the value in checkedStates at the selected position; for
        // example, false there checks the row.
        boolean checked = this.mainView.checkedStates.get(this.mainView.listView.getSelectedItemPosition());
        this.mainView.listView.setItemChecked(this.mainView.listView.getSelectedItemPosition(), checked^true);
        }
      }
    else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
      {
      this.mainView.keyDownMode = MainView.currentMode;
      }
    }
  else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
    {
    if(event.getAction() == KeyEvent.ACTION_DOWN && MainView.currentMode == 2)
      {
      boolean checked = this.mainView.checkedStates.get(this.mainView.listView.getSelectedItemPosition());
      this.mainView.listView.setItemChecked(this.mainView.listView.getSelectedItemPosition(), checked^true);
      }
    else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
      {
      this.mainView.keyDownMode = MainView.currentMode;
      }
    }

  return false;
  }
}
