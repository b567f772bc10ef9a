/*
 * Loads a folder listing off the UI thread for the folder chooser and then refreshes its views.
 * The operation code picks the listing: 0 internal, 1 external, 2 OTG storage, 3 reload of the
 * current folder, 4 a given path, 5 the previous folder, 6 the parent of the current path.
 * onPreExecute shows progress, disables menu items 2 and 3 and stops summary loading. showResults
 * keeps only folders, rebuilds the selection and turns those back on.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class FolderLoadTask extends AsyncTask <String, Void, Void> {
	private int operation;
	final MultiFolderChooser owner;
	private String currentPath;
    private List results;
    /**
     * One-element array passed to listPreviousFolder in operation 5. showResults scrolls to its
     * index 0, which stays 0 unless that call changes it.
     */
    Integer[] topPosition = { 0 };
	public FolderLoadTask(MultiFolderChooser folderChooser, int operation) {
		owner = folderChooser;
		this.operation = operation;
	}

	/**
	 * Runs on the background thread via doInBackground and only fills results and, for operation
	 * 4, currentPath.
	 */
	protected Void loadFiles(String... param) {
		
            switch(operation) {
            case 0:
                results = owner.app.getSearchEngine().listInternalStorage();
                break;
            case 1:
                results = owner.app.getSearchEngine().listExternalStorage();
                break;
            case 2:
                results = owner.app.getSearchEngine().listOtgStorage();
            	break;

            case 3:
            	results = owner.app.getSearchEngine().reloadCurrentFolder();
            	break;
            	
            case 4:
            	// param[0] is required here; the other operations ignore params.
            	currentPath = param[0];
		            results = owner.app.getSearchEngine().listFolder(currentPath, owner.getFirstVisiblePosition(), false);
		            
            	break;
            	
            case 5:
				results = owner.app.getSearchEngine().listPreviousFolder(topPosition);
            	break;
            	
            case 6:
            	// This local shadows the field. The parent of the engine's current path is listed,
            	// and true is passed where operation 4 passes false.
            	String currentPath = owner.app.getSearchEngine().getCurrentPath();
		        File currentFolder = new File(currentPath);
		        String parentPath = currentFolder.getParent();
                results = owner.app.getSearchEngine().listFolder(parentPath, owner.getFirstVisiblePosition(), true);
            	break;
            	
            }

        return null;
    }

	/**
	 * Runs on the UI thread; if owner.fileList is null, nothing is updated, and the progress view
	 * stays visible.
	 */
	protected void showResults(Void b) {
		super.onPostExecute(b);
		if(owner.fileList != null) {
			owner.fileList.clear();
			Iterator iterator = results.iterator();
			do
			{
				if(!iterator.hasNext())
					break;
				com.almero.filemanager.search.engine.FileItem fileitem = (com.almero.filemanager.search.engine.FileItem)iterator.next();
				// Only folders are kept; files in results are dropped.
				if(fileitem.isDirectory())
					owner.fileList.add(fileitem);
			} while(true);
			
			owner.sortFileList();
			
			if(owner.refreshRequested) {
				Toast.makeText(owner, R.string.refreshed, Toast.LENGTH_SHORT).show();
				owner.refreshRequested = false;
			}
			
			owner.progressLayout.setVisibility(android.view.View.INVISIBLE);
			
			// An empty list shows the empty text and image and hides the list layout.
			if(owner.fileList.size() == 0) {
				owner.emptyText.setVisibility(android.view.View.VISIBLE);
				owner.emptyImage.setVisibility(android.view.View.VISIBLE);
				owner.listLayout.setVisibility(android.view.View.GONE);
			} else {
				owner.emptyText.setVisibility(android.view.View.INVISIBLE);
				owner.emptyImage.setVisibility(android.view.View.INVISIBLE);
				owner.listLayout.setVisibility(android.view.View.VISIBLE);
			}
			
			if(owner.optionsMenu != null) {
				if(owner.optionsMenu.findItem(2) != null)
					owner.optionsMenu.findItem(2).setEnabled(true);
				if(owner.optionsMenu.findItem(3) != null)
					owner.optionsMenu.findItem(3).setEnabled(true);
			}
			
			// A folder is selected if its position is checked in checkedStates or the item reports
			// itself selected; the indexOf test keeps out duplicates.
			owner.selectedFiles.clear();
			for(int i = 0; i < owner.fileList.size(); i++) {
				com.almero.filemanager.search.engine.FileItem fileitem1 = (com.almero.filemanager.search.engine.FileItem)owner.fileList.get(i);
				if((owner.checkedStates.get(i) || fileitem1.isSelected()) && owner.selectedFiles.indexOf(fileitem1) == -1)
					owner.selectedFiles.add(fileitem1);
			}
			
			// Summary loading restarts only once the adapter holds the new list.
			owner.listAdapter.startSummaryLoading();
			owner.listAdapter.notifyDataSetChanged();
			owner.listView.setSelectionFromTop(topPosition[0], 0);
			
			owner.updatePathView();
			owner.updateSelectionTitle();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		return loadFiles(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showResults(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		owner.progressLayout.setVisibility(android.view.View.VISIBLE);
		
		if(owner.optionsMenu != null) {
			if(owner.optionsMenu.findItem(2) != null)
				owner.optionsMenu.findItem(2).setEnabled(false);

			if(owner.optionsMenu.findItem(3) != null)
				owner.optionsMenu.findItem(3).setEnabled(false);
		}
		
		// Paired with startSummaryLoading() in showResults.
		owner.listAdapter.stopSummaryLoading();
	}
}
