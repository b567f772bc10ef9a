/*
 * Loads file items on a background thread from a source chosen by an integer mode, filters them by
 * the chooser's MIME type, then rebuilds the chooser's list or grid on the UI thread. onPreExecute
 * shows the progress circle and disables menu items 2 and 3. doInBackground fills filteredItems
 * through loadFiles. onPostExecute passes control to showResults, which copies the items into
 * chooser.fileItems, rebuilds pendingItems from the regular files, re-enables the menus and
 * rebuilds selectedItems from checkedStates. Apart from the chooser, its state is the mode, the
 * loaded and filtered lists, and a one-element scroll position array.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Background thread utility to assist with file item loading.
 * */
public class FileListLoader extends AsyncTask<String, Void, Void> {
    final MultiFileChooser chooser;
    /**
     * Chooses the source in loadFiles: 0 internal, 1 external, 2 OTG storage, 3 reload of the
     * current folder, 4 the folder named by the first argument, 5 the previous folder, 6 the
     * parent of the current path, 7 a search by the chooser's extension filter.
     */
    private int mode;
    private List loadedItems;
    private List filteredItems;
    private String query;
    /**
     * Only mode 5 passes this array to the search engine; showResults scrolls to its first
     * element, which stays 0 unless that call changed it.
     */
    Integer[] scrollPosition = { 0 };

    public FileListLoader(MultiFileChooser filechooser, int mode) {
        super();
        chooser = filechooser;
        this.mode = mode;
    }

    /**
     * Runs on the worker thread. It first picks the source list by mode, then copies into a fresh
     * filteredItems only the items that pass the MIME filter.
     */
    protected Void loadFiles(String... query) {
        filteredItems = new ArrayList();
        switch (mode) {
        case 0:
            loadedItems = chooser.app.getSearchEngine().listInternalStorage();
            break;
        case 1:
            loadedItems = chooser.app.getSearchEngine().listExternalStorage();
            break;
        case 2:
            loadedItems = chooser.app.getSearchEngine().listOtgStorage();
            break;
        case 3:
            loadedItems = chooser.app.getSearchEngine().reloadCurrentFolder();
            break;
        case 4:
                // Only mode 4 reads the argument, so the task must be executed with at least one
                // string in this mode.
                this.query = query[0];
                loadedItems = chooser.app.getSearchEngine().listFolder(
                        this.query, chooser.getFirstVisiblePosition(), false);
            break;
        case 5:
            loadedItems = chooser.app.getSearchEngine().listPreviousFolder(scrollPosition);
            break;
        case 6:
            String path = chooser.app.getSearchEngine().getCurrentPath();
            // For a path with no parent, File.getParent yields null, and that null is what
            // listFolder receives.
            path = new File(path).getParent();
            loadedItems = chooser.app.getSearchEngine().listFolder(
                    path, chooser.getFirstVisiblePosition(), true);
            break;
        case 7:
            loadedItems = chooser.app.getSearchEngine().searchByExtensions(
                    new String[] { chooser.extensionFilter });
            break;
        default:
            break;
        }

        // Process mime type filtering if any.
        if (chooser.mimeType == null) {
            filteredItems.addAll(loadedItems);
        } else {
            if (chooser.mimeType.equals("*/*")) {
                filteredItems.addAll(loadedItems);
            } else {
                // Get the mime-type prefix before the '/' character.
                String mimeType = chooser.mimeType.substring(0,
                        chooser.mimeType.indexOf("/"));
                if (chooser.mimeType.lastIndexOf("*") == chooser.mimeType.length() - 1) {
                    // Match the mime-type prefix.
                    for (FileItem item : (List<FileItem>) loadedItems) {
                        if (item.isDirectory()
                                || item.getMimeType().startsWith(mimeType)) {
                            filteredItems.add(item);
                        }
                    }
                } else {
                    // Process regular mime-type.
                    for (FileItem item : (List<FileItem>) loadedItems) {
                        // Otherwise only folders and exact matches are kept: 'image/png' keeps PNG
                        // items but drops 'image/jpeg' ones.
                        if (item.isDirectory()
                                || item.getMimeType()
                                        .equals(chooser.mimeType)) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called from onPostExecute on the UI thread. It does nothing when chooser.fileItems is null.
     */
    protected void showResults(Void result) {
        super.onPostExecute(result);
        // Update local dataset.
        if (chooser.fileItems != null) {
            chooser.fileItems.clear();
            chooser.fileItems.addAll(filteredItems);
            // filteredItems is emptied after the copy, so the loaded results remain only in
            // chooser.fileItems.
            filteredItems.clear();

            ((CheckableGridAdapter) chooser.gridAdapter).setCheckMode(
                    ListView.CHOICE_MODE_MULTIPLE, chooser.fileItems.size());

            // pendingItems becomes the regular files of the new listing; StorageListClickListener
            // compares its size with selectedItems to choose between select all and deselect all.
            chooser.pendingItems.clear();
            for (FileItem item : (List<FileItem>) chooser.fileItems) {
                if (item.isRegularFile()) {
                    chooser.pendingItems.add(item);
                }
            }
            // The flag is cleared after the toast, so only the load that followed a refresh
            // request shows it.
            if (chooser.refreshRequested) {
                // Notify user of successful refresh.
                Toast.makeText(chooser, R.string.refreshed,
                        Toast.LENGTH_SHORT).show();
                chooser.refreshRequested = false;
            }
            chooser.progressCircle.setVisibility(View.INVISIBLE);
            if (chooser.fileItems.size() != 0) {
                chooser.emptyTextView.setVisibility(View.INVISIBLE);
                chooser.emptyImageView.setVisibility(View.INVISIBLE);
                // View mode 1 shows the list layout; any other value shows the grid.
                if (chooser.getViewMode() == 1) {
                    chooser.listLayout.setVisibility(View.VISIBLE);
                    chooser.gridLayout.setVisibility(View.GONE);
                    chooser.listAdapter.startSummaryLoading();
                    chooser.listAdapter.notifyDataSetChanged();                 
                    // The list jumps straight to scrollPosition[0], while the grid below scrolls
                    // to it with a 15-pixel top offset and a duration of 0.
                    chooser.listView.setSelectionFromTop(scrollPosition[0], 0);
                } else {
                    chooser.listLayout.setVisibility(View.GONE);
                    chooser.gridLayout.setVisibility(View.VISIBLE);
                    chooser.gridAdapter.notifyDataSetChanged();
                    chooser.gridView.smoothScrollToPositionFromTop(scrollPosition[0],15,0);
                    
                    // Loops over every adapter position in the grid.
                    for (int i = 0; i < chooser.gridView.getCount(); i++) {
                        // Unchecks every grid position after the reload.
                        chooser.gridView.setItemChecked(i, false);
                    }
                }
            } else {
                // An empty result still notifies both adapters so they drop the old rows, then
                // shows the empty text and image in place of both layouts.
                chooser.listAdapter.notifyDataSetChanged();
                chooser.gridAdapter.notifyDataSetChanged();
                chooser.emptyTextView.setVisibility(View.VISIBLE);
                chooser.emptyImageView.setVisibility(View.VISIBLE);
                chooser.listLayout.setVisibility(View.GONE);
                chooser.gridLayout.setVisibility(View.GONE);
            }
            
            // Enable menus again.
                if (chooser.optionsMenu != null) {
                    // Menu items 2 and 3 were disabled in onPreExecute and are enabled again here;
                    // both the menu and each item are checked for null.
                    if (chooser.optionsMenu.findItem(2) != null) {
                        chooser.optionsMenu.findItem(2).setEnabled(true);
                    }
                    if (chooser.optionsMenu.findItem(3) != null) {
                        chooser.optionsMenu.findItem(3).setEnabled(true);
                    }
                }

            FileItem item;
            // Every position whose checkedStates entry is true adds the item at that position of
            // fileItems to selectedItems, unless it is already there, so no item is added twice.
            for (int i = 0; i < chooser.fileItems.size(); i++) {
                if (chooser.checkedStates.get(i)) {
                    item = (FileItem) chooser.fileItems.get(i);
                    if (chooser.selectedItems.indexOf(item) == -1) {
                        chooser.selectedItems.add(item);
                    }
                }
            }
            // The path display and selection UI are updated last so they see the final fileItems
            // and selectedItems.
            chooser.updatePathDisplay();
            chooser.updateSelectionUi();
        }
    }

    @Override
    protected Void doInBackground(String... query) {
        // All loading and MIME filtering happen here, off the UI thread.
        return loadFiles(query);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResults(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the progress circle and the disabled
        // menu items stay in place for the whole load.
        super.onPreExecute();
        // Display progress while loading file item data.
        chooser.progressCircle.setVisibility(View.VISIBLE);
        // Disable menus while loading.
            if (chooser.optionsMenu != null) {
                if (chooser.optionsMenu.findItem(2) != null) {
                    chooser.optionsMenu.findItem(2).setEnabled(false);
                }
                if (chooser.optionsMenu.findItem(3) != null) {
                    chooser.optionsMenu.findItem(3).setEnabled(false);
                }
            }
        // Reset scroller.
        chooser.gridView.setSelection(0);
        // Summary loading is stopped for the load; showResults restarts it only in list mode with
        // a non-empty result.
        chooser.listAdapter.stopSummaryLoading();     
        }
}
