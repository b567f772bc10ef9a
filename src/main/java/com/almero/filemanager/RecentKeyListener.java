/*
 * Drives row selection from hardware keys. On the first Enter key-down it records instanceState;
 * in state 0 it also sets the list to no choice for a virtual item and to modal multi-select
 * otherwise. On Enter key-up in state 1 it flips the selected row's checked state. D-pad center
 * flips that row on key-down in state 1, and otherwise only records the state.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.almero.filemanager.search.engine.FileItem;

class RecentKeyListener
  implements View.OnKeyListener
{
  /**
   * instanceState captured at the first key-down and compared on Enter key-up.
   */
  private int savedMode;
  final RecentView recentView;

  RecentKeyListener(RecentView view)
  {
    recentView = view;
  }

  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if ((event.getAction() == KeyEvent.ACTION_UP) && (RecentView.instanceState == 1)) {
        // toggle only if the mode did not change since the key went down
        if (savedMode == RecentView.instanceState) {
          // The current state is read from saveInstanceCheckedItems, not from the ListView, so
          // that map has to match the list's checks.
          boolean isChecked = recentView.saveInstanceCheckedItems.get(recentView.listView.getSelectedItemPosition());
          recentView.listView.setItemChecked(recentView.listView.getSelectedItemPosition(), !isChecked);
          return true;
        }
      } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
        savedMode = RecentView.instanceState;
        if (RecentView.instanceState == 0) {
          FileItem selectedItem = (FileItem)recentView.listView.getSelectedItem();
          if (selectedItem.isVirtual())
            recentView.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
          else {
            recentView.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
          }
        }
      }

    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if ((event.getAction() == KeyEvent.ACTION_DOWN) && (RecentView.instanceState == 1)) {
        boolean isChecked = recentView.saveInstanceCheckedItems.get(recentView.listView.getSelectedItemPosition());
        recentView.listView.setItemChecked(recentView.listView.getSelectedItemPosition(), !isChecked);
        return true;
      }

      if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
        savedMode = RecentView.instanceState;
      }

    }

    return false;
  }
}
