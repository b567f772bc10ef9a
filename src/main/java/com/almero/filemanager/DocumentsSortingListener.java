/*
 * Stores the choice made in the sort picker and re-sorts the shown documents in place. The sort
 * type goes to option 1. The order goes to option 2, inverted (0 becomes 1, any other value
 * becomes 0) when documents.isValidMode accepts the sort type. The items are then sorted with the
 * stored settings, and the list adapter (view mode 1) or the grid adapter (otherwise) is told to
 * redraw.
 */
package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.search.engine.FileItemSorter;

class DocumentsSortingListener implements OnSortingSelectedListener {

  final FileChooserDocuments documents;
  
  DocumentsSortingListener(FileChooserDocuments documents) {
    this.documents = documents;
  }

  @Override
  public void onSelected(SkyWheelSortingPicker picker, int selectedSort,
      int selectedOrder) {
    documents.app.getAppSettings().setPickerDocSortingOption1(selectedSort);
    if(documents.isValidMode(selectedSort)) { // The order is stored inverted for these sort types
      if(selectedOrder == 0) {
        documents.app.getAppSettings().setPickerDocSortingOption2(1);
      } else {
        documents.app.getAppSettings().setPickerDocSortingOption2(0);
      }
    } else {
      documents.app.getAppSettings().setPickerDocSortingOption2(selectedOrder);
    }
    // Reads back the settings just written, so this sort matches the one DocumentsRefreshTask
    // applies on its next load.
    FileItemSorter.sortItems(
        documents.fileItems, documents.app.getAppSettings().isPickerDocSortingOption2Default(), documents.app.getAppSettings().getPickerDocSortingOption1());
    if(documents.getViewMode() == 1) {
      documents.listAdapter.notifyDataSetChanged();
    } else {
      documents.gridAdapter.notifyDataSetChanged();
    }
  }
}
