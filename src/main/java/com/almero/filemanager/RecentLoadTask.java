/*
 * Loads the recent file list off the UI thread through RecentView's search engine, then refills
 * the view's item list, empty state, selectable count and restored selections on the UI thread.
 * onPreExecute shows the progress circle, doInBackground hands off to loadFileItems, which stores
 * the result in items, and onPostExecute passes it to applyResults. onCancelled hides the progress
 * and marks the engine as cancelled. Both ways of ending set recentView.loadFilesTask to null.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

class RecentLoadTask extends AsyncTask<Void, Void, Void> {
    private List items;
    final RecentView recentView;
    
    RecentLoadTask( RecentView view ) {
        this.recentView = view;
    }

    /** 
     * Background load task.
     */
    protected Void loadFileItems(Void... params) {
        
        // items is written only here and read in applyResults, which AsyncTask runs after
        // doInBackground has returned.
        this.items = recentView.mSearchEngine.loadRecentFiles();
        
        return null;
    }

    /** 
     * UI thread gets loaded data.
     */
    protected void applyResults(Void result) {
        // onPostExecute delegates here, so the superclass call is made from this method.
        super.onPostExecute(result);


        recentView.progCircle.setVisibility(View.INVISIBLE);
        
        // If the list or its data is gone, the results are dropped after the progress circle has
        // been hidden.
        if (recentView.listView == null || recentView.fileItems == null) {
            return;
        }

        if (!recentView.fileItems.isEmpty()) {
            recentView.fileItems.clear();
        }

        recentView.fileItems.addAll(this.items);
        
        if (recentView.fileItems.size() == 0) {
            recentView.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recentView.emptyLayout.setVisibility(View.GONE);
        }
        
        // Virtual entries can't be selected; for example, 2 virtual groups and 5 files give 5,
        // which TitleClickListener compares against the selection size.
        recentView.selectableCount = 0;
        for (FileItem item : (List<FileItem>) recentView.fileItems) {
            if (!item.isVirtual()) {
                recentView.selectableCount++;
            }
        }

        /*
         * Restore the checked state of the items
         */
        for (int i = 0; i < recentView.fileItems.size(); i++) {
            // Checked states are restored by position, so they mark whatever item now sits at that
            // index, and each one is added to recentList only once.
            if (recentView.saveInstanceCheckedItems.get(i)) {
                FileItem item = (FileItem) recentView.fileItems.get(i);
                item.setChecked(true);
                if (recentView.recentList.indexOf(item) == -1) {
                    recentView.recentList.add(item);
                }
            }
        }

        recentView.fileItemsAdapter.updateSections();
        recentView.fileItemsAdapter.notifyDataSetChanged();


        recentView.loadFilesTask = null;
        // On a refresh, a toast is shown and the list is scrolled back to the top before the flag
        // is cleared.
        if (recentView.refresh) {
            Toast.makeText(recentView, R.string.refreshed, Toast.LENGTH_SHORT).show();
            recentView.listView.setSelectionFromTop(0, 0);
            recentView.refresh = false;
        }
        
    }
    
    @Override
    protected Void doInBackground(Void... params) {        
        return loadFileItems(params);
    }
   
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
        recentView.progCircle.setVisibility(View.INVISIBLE);
        
        recentView.mSearchEngine.setCancelled(true);
        recentView.loadFilesTask = null;
    }


    @Override
    protected void onPostExecute(Void result) {
        applyResults(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        recentView.progCircle.setVisibility(View.VISIBLE);
        recentView.fileItemsAdapter.refresh();
    }
}
