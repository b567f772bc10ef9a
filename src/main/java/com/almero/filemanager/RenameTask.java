/*
 * Renames every selected favorite to one new name on a background thread and rewrites
 * favoritePaths to match. renameFiles walks FavoritesView.selectedItems in order; the first file
 * takes the bare name and later ones get "(1)", "(2)" and so on. The walk stops at the first
 * existing target or failed rename. Progress flows from publishRenameProgress to updateProgress,
 * which fills the count, name and bar views. The result code goes to showResult, which shows a
 * toast, saves the favorites and refreshes the active adapter and the store.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.Iterator;

/**
 * AsyncTask for renaming files
 */
public class RenameTask extends AsyncTask<String, Bundle, Integer>{

    /**
     * Result codes are -1 for a failed rename, 0 for success and 1 for an existing target;
     * showResult compares against them.
     */
    final int errorCode;
    final int successCode;
    
    // error codes
    final int existsCode;

    private String newName;
    
    /**
     * Shown as the denominator of the count text.
     */
    private int totalCount;
    
    // total progress accumulated so far
    private int processedCount;
    
    // maximum progress value to reach
    private int maxProgress;
    
    // total number of files renamed so far
    private int renamedCount;
    
    // progress bar to show rename progress
    private ProgressBar progressBar;
    
    // text view to show number of files renamed
    private TextView countText;
    // text view to show name of file getting renamed
    private TextView nameText;

    final FavoritesView favorites;

    /**
     * size is the count shown after the slash, and totalProgress is the value processedCount is
     * measured against for the bar.
     */
    public RenameTask(FavoritesView fav, int size, int totalProgress, ProgressBar bar, TextView count, TextView name){
        favorites = fav;
        errorCode = -1;
        successCode = 0;
        existsCode = 1;

        totalCount = size;
        maxProgress = totalProgress;
        renamedCount = 0;
        processedCount = 0;
        progressBar = bar;
        countText = count;
        nameText = name;
    }

    /*
     * this is the custom function instead of doInBackground(), where
     * the actual operation is done.
     * @see android.os.AsyncTask
     */
    protected Integer renameFiles(String... extraParams) {
        String rename = new String();
        String destPath;
        

        if(favorites.selectedItems.size() > 0){
            // Only the first parameter is read.
            newName = extraParams[0];
            
            for(final Iterator iterator = favorites.selectedItems.iterator();
                    iterator.hasNext();){

                final FileItem fi = (FileItem)iterator.next();
                rename = new String();
                destPath = fi.getFile().getAbsolutePath();
                // Cancellation is checked before each file; files already renamed stay renamed.
                if(isCancelled()){
                    break;
                }
                
                String fileRenamed;
                // Only successful renames advance renamedCount. For the name "photo", the first
                // file becomes "photo", the second "photo(1)" and the third "photo(2)", with the
                // suffix after the whole name.
                if(renamedCount == 0){
                    fileRenamed = "";
                } else {
                    fileRenamed = String.format("(%d)", renamedCount);
                }
                // The target stays in the source's folder: the prefix runs up to and including the
                // last '/'.
                File tmp = new File(destPath.substring(0, destPath.lastIndexOf("/")+1) + newName + fileRenamed);
                if(tmp.exists()){
                    return existsCode;
                } else {
                    rename = newName + fileRenamed + rename;
                    // Any nonzero result from the search engine counts as failure and ends the
                    // walk.
                    if ( (favorites.app.getSearchEngine().rename(fi.getFile(), rename)) != 0 ) {
                        return errorCode;
                    } else {
                        // Each selected path must be present in favoritePaths: indexOf would
                        // return -1 and remove would throw. The new path goes back at the same
                        // index, so the list order is kept.
                        int index = favorites.favoritePaths.indexOf(fi.getFile().getAbsolutePath());
                        favorites.favoritePaths.remove(index);
                        favorites.favoritePaths.add(index, destPath.substring(0, destPath.lastIndexOf("/")+1) + newName + fileRenamed);
                        // A directory adds the second entry of getFileCounts for the renamed
                        // target; a plain file adds 1.
                        processedCount += tmp.isDirectory() ? favorites.app.getSearchEngine().getFileCounts(tmp)[1] : 1;
                        renamedCount += 1;
                        publishRenameProgress();
                    }
                }
            }
        }
        return successCode;        
    }
    
    /**
     * Publishes rename progress to be displayed.
     */
    public void publishRenameProgress(){
        // The Bundle carries nothing; updateProgress reads the task's fields instead.
        publishProgress(new Bundle());
    }
    
    protected void showResult(Integer success){
        super.onPostExecute(success);
        favorites.pasteDialog.dismiss();

    	// success is unboxed here for comparison against the int codes.
    	if(success == existsCode){
            Toast.makeText(favorites, 
                    String.format(favorites.getString(R.string.file_already_exist), newName),
                    Toast.LENGTH_SHORT).show();
        } else if ( success == errorCode ) {
            Toast.makeText(favorites, 
                    String.format(favorites.getString(R.string.file_name_error), newName),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(favorites, 
                    String.format(favorites.getString(R.string.n_renamed), renamedCount),
                    Toast.LENGTH_SHORT).show();
        }
        // Reset after the toast so the count it shows is the one from this run.
        renamedCount = 0;

        favorites.saveFavorites();
        
        // viewMode 1 selects the list adapter; any other value refreshes the grid adapter.
        if(FavoritesView.viewMode == 1){
        	favorites.listAdapter.notifyDataSetChanged();
        } else {
        	favorites.gridAdapter.notifyDataSetChanged();
        }
        
        favorites.favoritesStore.setFavorites(favorites.favoritePaths);

    }


    /**
     * Updates the progress details
     * @param info
     */
    protected void updateProgress(Bundle... info){
        super.onProgressUpdate(info);
        int count = renamedCount;
        countText.setText(String.format("%d", count) + "/" + totalCount);
        nameText.setText(newName);
        if(maxProgress != 0){
            // Integer percentage, for example processedCount 3 of maxProgress 12 gives 25; a zero
            // maximum shows 0 instead of dividing by zero.
            progressBar.setProgress(processedCount * 100/ maxProgress);
        } else {
            progressBar.setProgress(0);
        }
    }


	@Override
	protected Integer doInBackground(String... params) {
		return renameFiles(params);
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
        // Clearing pasteTask on the screen keeps it from pointing at this finished task.
        favorites.pasteTask = null;
        if(favorites.pasteDialog != null){
        	favorites.pasteDialog.dismiss();
        }
	}


	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected void onProgressUpdate(Bundle... values) {
		updateProgress(values);
	}
}
