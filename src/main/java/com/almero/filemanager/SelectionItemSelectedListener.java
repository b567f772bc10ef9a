/*
 * Acts on the entry picked in the multi-select spinner. Deselect all finishes the action mode,
 * whose destroy step clears the selection. Select all checks every position on the list or grid.
 * Entries are told apart by comparing their text with the localized strings, so the placeholder
 * and count entries trigger nothing. Quiet mode on FileItemWorker is switched off first, undoing
 * SelectToggleClickListener.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

class SelectionItemSelectedListener implements AdapterView.OnItemSelectedListener {

  final DocumentsMultiChoiceListener owner;
  
  SelectionItemSelectedListener(DocumentsMultiChoiceListener listener) {
    this.owner = listener;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    FileItemWorker.setQuiet(false);            
    // Ignores positions past the current entries.
    if(owner.spinnerItems.size() > position) {
      if(((String)owner.spinnerItems.get(position)).equals(
          owner.documents.getString(R.string.deselect_all))) {
        owner.finishMode();                    
      } else if(((String)owner.spinnerItems.get(position)).equals(
          owner.documents.getString(R.string.select_all))) {            
        // Both lists are cleared first because each setItemChecked call adds its item again
        // through onItemCheckedStateChanged.
        owner.documents.selectedItems.clear();
        owner.documents.pendingItems.clear();
        owner.selectingAll = true;
        for(int i=0;i<owner.documents.fileItems.size();i++) {
          // Only the final position sets isLastItem, so the count text is built once; for 5 files,
          // positions 0 to 3 leave it false and position 4 sets it true.
          if(i == owner.documents.fileItems.size()-1) {
            owner.isLastItem = true;
          } else {
            owner.isLastItem = false;
          }
          if(owner.documents.getViewMode() == 1) {
            owner.documents.listView.setItemChecked(i, true);
          } else {
            owner.documents.gridView.setItemChecked(i, true);
          }                      
        }
        owner.selectingAll = false;
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
