package com.almero.filemanager.search.view;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener
  implements View.OnKeyListener
{
  final CustomSearchView searchView;

  EnterKeyListener(CustomSearchView searchView)
  {
    this.searchView = searchView;
  }

  // Consumes the Enter key
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Both down and up events are consumed; other keys pass through.
    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
  }
}
