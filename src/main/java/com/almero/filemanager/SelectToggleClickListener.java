/*
 * Handles a click on the multi-select title by putting a single entry into the spinner list and
 * opening the hidden spinner. The entry is Select all while fewer items are selected than exist,
 * and Deselect all once the counts match. Clicks during a drag or scroll are ignored.
 * FileItemWorker is set quiet before the spinner opens, and SelectionItemSelectedListener turns
 * quiet mode off again when an entry is picked.
 */
package com.almero.filemanager;

import android.view.View;

class SelectToggleClickListener implements View.OnClickListener {

  final DocumentsMultiChoiceListener owner;
  
  SelectToggleClickListener(DocumentsMultiChoiceListener listener) {
    this.owner = listener;
  }
  
  @Override
  public void onClick(View v) {
    if(!owner.documents.scrollDelegate.isDragging() && !owner.documents.scrolling) {
      // If more items are selected than exist, neither branch runs and spinnerItems keeps its
      // previous entries.
      if(owner.documents.fileItems.size() > 
          owner.documents.selectedItems.size()) { // Select All            
        owner.spinnerItems.clear();
        owner.spinnerItems.add(owner.documents.getString(R.string.select_all));
      } else if(owner.documents.fileItems.size() == 
          owner.documents.selectedItems.size()) { // Deselect All
        owner.spinnerItems.clear();
        owner.spinnerItems.add(owner.documents.getString(R.string.deselect_all));
      }
      FileItemWorker.setQuiet(true);
      owner.spinner.performClick();
    }
  }
}
