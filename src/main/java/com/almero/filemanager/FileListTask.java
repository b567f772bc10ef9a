/*
 * Lists files for the chooser off the main thread and filters them. The constructor's mode selects
 * the source: internal, external or OTG storage (0 to 2), a reload of the current folder (3), a
 * given folder (4), the previous folder (5), the parent folder (6) or an extension search (7).
 * Directories are kept unfiltered. Files are kept by extension when the chooser has no MIME type;
 * otherwise they are kept when any file is allowed or their MIME type starts with the chooser's.
 * onPreExecute resets matches and positions and stops summary loading, the worker fills matches,
 * and the post step moves them into fileItems, picks the list, grid or empty view and scrolls to
 * positions[0].
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class FileListTask extends AsyncTask {
  
  final FileChooser chooser; 
  /**
   * One-element array passed to listPreviousFolder in mode 5 and used as the scroll target after
   * loading; onPreExecute sets it to 0.
   */
  Integer[] positions = new Integer[1];  
  
  private String  query;
  private int     mode;
  private List    items;
  /**
   * Created in onPreExecute, filled by the worker and released in applyResults once copied, so it
   * exists for one run.
   */
  private List    matches;  
  
  public FileListTask(FileChooser chooser, int mode) {
    super();
    this.chooser = chooser;    
    this.mode    = mode;
  }  
  
  @SuppressWarnings("unchecked")
  protected Void queryItems(String... params) {    
    switch(mode) {
      case 0:
        items = chooser.app.getSearchEngine().listInternalStorage();
        break;
      case 1:
        items = chooser.app.getSearchEngine().listExternalStorage();
        break;
      case 2:
        items = chooser.app.getSearchEngine().listOtgStorage();
        break;
      case 3:
        items = chooser.app.getSearchEngine().reloadCurrentFolder();
        break;
      case 4:
        // Mode 4 needs the folder path as the first execute argument; the chooser's first visible
        // position goes to listFolder as its second argument.
        query = params[0];
        int sortOrder = chooser.getFirstVisiblePosition();        
        items = chooser.app.getSearchEngine().listFolder(query, sortOrder, false);
        break;
      case 5:
        items = chooser.app.getSearchEngine().listPreviousFolder(positions);
        break;
      case 6:
        int flag = chooser.getFirstVisiblePosition();
        // Lists the parent of the search engine's current path; File.getParent returns null for a
        // path with no parent.
        String parentPath = new File(chooser.app.getSearchEngine().getCurrentPath()).getParent();
        items = chooser.app.getSearchEngine().listFolder(parentPath, flag, true);
        break;
      case 7:
        items = chooser.app.getSearchEngine().searchByExtensions(new String[]{chooser.extension});
        break;
    }
    for(Object obj : items) {
      FileItem fileItem = (FileItem)obj;
      // Directories are added without any type check.
      if(!fileItem.isDirectory()){
        String type  = fileItem.getMimeType();
        // With no MIME type the extension is lowercased before comparing, so a file ending in .PDF
        // yields pdf and matches an extension of pdf.
        if(chooser.mimeType == null) {
          String ext   = fileItem.getExtension().toLowerCase();
          if(ext.equals(chooser.extension)) {
            matches.add(fileItem);
          }
        } else {
          if(chooser.allowAnyFile) {            
            matches.add(fileItem);
          } else if(type.startsWith(chooser.mimeType)) {            
            matches.add(fileItem);
          }
        }
      } else {
        matches.add(fileItem);
      }
    }    
    return null;
  }
  
  protected void applyResults(Void results) {
    super.onPostExecute(results);      
    if(chooser.fileItems != null) {
      chooser.fileItems.clear();
      chooser.fileItems.addAll(matches);
      // The matches are now held by fileItems, and the temporary list is emptied and dropped.
      matches.clear();
      matches = null;      
      if(chooser.fileItems.size() != 0) {
        chooser.emptyText.setVisibility(View.GONE);
        chooser.emptyImage.setVisibility(View.GONE);
      }
      if(chooser.refreshRequested) {
        Toast.makeText(chooser, R.string.refreshed, Toast.LENGTH_SHORT).show();
        chooser.refreshRequested = false;
      }            
      chooser.progressCircle.setVisibility(View.INVISIBLE);
      // View mode 1 shows only the list and mode 0 only the grid; any other mode leaves both
      // visibilities as they were.
      if(chooser.fileItems.size() != 0) {
        chooser.emptyText.setVisibility(View.INVISIBLE);
        chooser.emptyImage.setVisibility(View.INVISIBLE);
        if( chooser.getViewMode() == 1 ) {
          chooser.listView.setVisibility(View.VISIBLE);
          chooser.gridView.setVisibility(View.GONE);
        } else if( chooser.getViewMode() == 0 ) {
          chooser.listView.setVisibility(View.GONE);
          chooser.gridView.setVisibility(View.VISIBLE);        
        }
      } else { // There are no items to display
        chooser.emptyText.setVisibility(View.VISIBLE);
        chooser.emptyImage.setVisibility(View.VISIBLE);        
        chooser.listView.setVisibility(View.GONE);
        chooser.gridView.setVisibility(View.GONE);
      }
      // Every mode except 1 updates the grid. startSummaryLoading pairs with the
      // stopSummaryLoading calls in onPreExecute.
      if(chooser.getViewMode() == 1) {
        chooser.listAdapter.startSummaryLoading();
        chooser.listAdapter.notifyDataSetChanged();
        // positions[0] was set to 0 in onPreExecute and is passed to nothing else but the mode 5
        // call.
        chooser.listView.setSelectionFromTop(positions[0], 0);
      } else {        
        chooser.gridAdapter.startSummaryLoading();        
        chooser.gridAdapter.notifyDataSetChanged();
        // Scrolls the grid smoothly to that position, 15 pixels from the top, over a 0 ms
        // duration.
        chooser.gridView.smoothScrollToPositionFromTop(positions[0], 15, 0);
      }      
      // Enables items 2, 3 and 4 again after onPreExecute disabled them.
      if(chooser.optionsMenu != null) {
        if(chooser.optionsMenu.findItem(2) != null) {
          chooser.optionsMenu.findItem(2).setEnabled(true);
        }
        if(chooser.optionsMenu.findItem(3) != null) {
          chooser.optionsMenu.findItem(3).setEnabled(true);
        }
        if(chooser.optionsMenu.findItem(4) != null) {
          chooser.optionsMenu.findItem(4).setEnabled(true);
        }
      }      
      chooser.updatePathDisplay();
    }
  }
  
  protected Object doInBackground(Object... params) {
    // Runs on the worker thread and forwards the execute arguments; mode 4 reads the first one.
    return queryItems((String[])params);
  }

  protected void onPostExecute(Object result) {
    applyResults((Void)result);
  }

  protected void onPreExecute() {
    super.onPreExecute();
    chooser.progressCircle.setVisibility(View.VISIBLE);    
    if(chooser.optionsMenu != null) {    
      if(chooser.optionsMenu.findItem(2) != null) {
        chooser.optionsMenu.findItem(2).setEnabled(false);
      }
      if(chooser.optionsMenu.findItem(3) != null) {
        chooser.optionsMenu.findItem(3).setEnabled(false);
      }
      if(chooser.optionsMenu.findItem(4) != null) {
        chooser.optionsMenu.findItem(4).setEnabled(false);
      }    
    }    
    // Summary loading stops on both adapters before the data changes; applyResults restarts it on
    // the adapter for the current view mode.
    chooser.listAdapter.stopSummaryLoading();
    chooser.gridAdapter.stopSummaryLoading();
    // A fresh list for each run; queryItems appends to it on the worker thread.
    matches = new ArrayList();    
    positions[0] = 0;
  }  
}
