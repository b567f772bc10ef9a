/*
 * Loads the document list off the main thread. The worker asks the search engine for files
 * matching documents.extensions and sorts them with the stored picker sort settings. The post step
 * copies them into fileItems, shows the list, grid or empty view, and rebuilds selectedItems from
 * checkedStates. onPreExecute shows the progress circle and disables options items 2 and 3, and
 * the post step enables them again.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileItemSorter;

import java.util.ArrayList;
import java.util.List;

class DocumentsRefreshTask extends AsyncTask {
  
  final FileChooserDocuments documents;
  /**
   * Filled by queryDocuments on the worker thread and read by applyDocuments after the worker
   * finishes.
   */
  private List results;
  
  public DocumentsRefreshTask(FileChooserDocuments documents) {
    super();
    this.documents = documents;
  }  
  
  @SuppressWarnings("unchecked")
  protected Void queryDocuments(Void... params) {
    results = new ArrayList<FileItem>(); 
    results.addAll(
        documents.app.getSearchEngine().searchByExtensions(documents.extensions));
    // The option-2 flag is passed first and the option-1 value second, in the same order
    // DocumentsSortingListener uses.
    FileItemSorter.sortItems(
        results, documents.app.getAppSettings().isPickerDocSortingOption2Default(), documents.app.getAppSettings().getPickerDocSortingOption1());
    return null;
  }
  
  protected void applyDocuments(Void result) {
    super.onPostExecute(result);      
    // With fileItems null nothing on screen changes and the progress circle stays visible.
    if(documents.fileItems != null) {
      documents.fileItems.clear();
      documents.fileItems.addAll(results);      
      
      // Only a refresh flagged by refreshRequested shows the toast, and the flag is reset so the
      // next load stays silent.
      if(documents.refreshRequested) {
        Toast.makeText(documents, R.string.refreshed, Toast.LENGTH_SHORT).show();
        documents.refreshRequested = false;
      }
      documents.progressCircle.setVisibility(View.INVISIBLE);
      if(documents.fileItems.size() != 0) {
        documents.emptyText.setVisibility(View.GONE);
        documents.emptyImage.setVisibility(View.GONE);
        // Any view mode other than 1 shows the grid layout.
        if(documents.getViewMode() != 1)  {
          documents.listLayout.setVisibility(View.GONE);
          documents.gridLayout.setVisibility(View.VISIBLE);
          // Uncheck all visible grid items
          for(int i=0;i<documents.gridView.getChildCount();i++) {
            documents.gridView.setItemChecked(i, false);
          }
          documents.gridAdapter.notifyDataSetChanged();
        } else {
          documents.listLayout.setVisibility(View.VISIBLE);
          documents.gridLayout.setVisibility(View.GONE);
          documents.listAdapter.notifyDataSetChanged();
          // List mode jumps back to the top after new data.
          documents.listView.setSelectionFromTop(0, 0);
        }
      } else { // There are no items to display
        documents.emptyText.setVisibility(View.VISIBLE);
        documents.emptyImage.setVisibility(View.VISIBLE);        
        documents.listLayout.setVisibility(View.GONE);
        documents.gridLayout.setVisibility(View.GONE);
      }
      
      // Enables the items onPreExecute disabled; findItem returns null when the menu has no item
      // with that id.
      if(documents.optionsMenu != null) {
        if(documents.optionsMenu.findItem(2) != null) {
          documents.optionsMenu.findItem(2).setEnabled(true);          
        }
        if(documents.optionsMenu.findItem(3) != null) {
          documents.optionsMenu.findItem(3).setEnabled(true);
        }
      }
      // Rebuild the selected items from the checked states
      FileItem fileItem;
      // Checked states are keyed by position, so a checked index now holding a different file
      // selects that file; indexOf keeps duplicates out.
      for(int i=0;i<documents.fileItems.size();i++) {
        if(documents.checkedStates.get(i) == true) {
          fileItem = (FileItem)documents.fileItems.get(i);
          if(documents.selectedItems.indexOf(fileItem) == -1) {
            documents.selectedItems.add(fileItem);
          }
        }
      }
    }
  }  
  
  /**
   * Runs on the worker thread; params are ignored.
   */
  protected Object doInBackground(Object... params) {
    return queryDocuments();
  }

  protected void onPostExecute(Object result) {
    applyDocuments((Void)result);
  }

  protected void onPreExecute() {
    super.onPreExecute();
    documents.progressCircle.setVisibility(View.VISIBLE);    
    if(documents.optionsMenu != null) {
      if(documents.optionsMenu.findItem(2) != null) {
        documents.optionsMenu.findItem(2).setEnabled(false);
      }
      if(documents.optionsMenu.findItem(3) != null) {
        documents.optionsMenu.findItem(3).setEnabled(false);
      }
    }
    // Moves the grid back to its first position before loading.
    documents.gridView.setSelection(0);
  }
}
