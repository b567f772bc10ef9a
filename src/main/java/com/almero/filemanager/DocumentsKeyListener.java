/*
 * Key handler that lets Enter and D-pad center flip the check state of the list's selected row
 * while the documents screen is in multi mode. Enter toggles on release, and only if multi mode
 * was already on at the first ACTION_DOWN of that press, so a press that began outside multi mode
 * never toggles. After a toggle it sets suppressClick on the shared object. It always returns
 * false, so the list still receives the key.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;

class DocumentsKeyListener implements View.OnKeyListener {

  /**
   * Multi mode as seen at the first ACTION_DOWN of the current Enter press; it is read on that
   * press's ACTION_UP.
   */
  private boolean wasInSelectionMode;
  final FileChooserDocuments documents;
  
  DocumentsKeyListener(FileChooserDocuments documents) {
    this.documents = documents;
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if(event.getAction() == KeyEvent.ACTION_UP && documents.inMultiMode) {
        if(wasInSelectionMode) {
          boolean isChecked = documents.checkedStates.get(documents.listView.getSelectedItemPosition());
          documents.listView.setItemChecked(documents.listView.getSelectedItemPosition(), !isChecked);
          documents.suppressClick = true;
        }
      } else if(event.getAction() == KeyEvent.ACTION_DOWN) {
        if(event.getRepeatCount() == 0) {
          wasInSelectionMode = documents.inMultiMode;                    
        }         
      }      
    } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if(event.getAction() == KeyEvent.ACTION_UP && documents.inMultiMode) {
        boolean isChecked = documents.checkedStates.get(documents.listView.getSelectedItemPosition());
        documents.listView.setItemChecked(documents.listView.getSelectedItemPosition(), !isChecked);
        documents.suppressClick = true;
      }
    }
    return false;
  }
}
