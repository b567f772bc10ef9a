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
  // 66 is KEYCODE_ENTER. Key down records the mode, and key up toggles only if that down happened
  // in mode 2.
  if(event.getKeyCode() == 66)
    {
    if(event.getAction() == 1 && MainView.currentMode == 2)
      {
      if(this.mainView.progressIndex == MainView.currentMode)
        {
        boolean checked = this.mainView.checkedStates.get(this.mainView.listView.getSelectedItemPosition());
        this.mainView.listView.setItemChecked(this.mainView.listView.getSelectedItemPosition(), checked^true);
        }
      }
    else if(event.getAction() == 0 && event.getRepeatCount() == 0)
      {
      this.mainView.progressIndex = MainView.currentMode;
      }
    }
  else if(keyCode == 23)
    {
    // KEYCODE_DPAD_CENTER toggles on key down instead, with no key-up check.
    if(event.getAction() == 0 && MainView.currentMode == 2)
      {
      boolean checked = this.mainView.checkedStates.get(this.mainView.listView.getSelectedItemPosition());
      this.mainView.listView.setItemChecked(this.mainView.listView.getSelectedItemPosition(), checked^true);
      }
    else if(event.getAction() == 0 && event.getRepeatCount() == 0)
      {
      this.mainView.progressIndex = MainView.currentMode;
      }
    }

  // Returns false so the list still gets its normal key handling.
  return false;
  }
}
