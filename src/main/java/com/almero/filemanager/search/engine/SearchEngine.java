/*
 * Holds the search parameters in a FileSearcher and runs each query on a fresh SearchTask, which
 * sends results to the listener. Location, filter, recursion and skip settings are passed to or
 * read from the FileSearcher; the engine itself keeps only the enabled flag, the last query and
 * the current task. A query runs only after enableSearch, and every new query first cancels the
 * previous task.
 */
package com.almero.filemanager.search.engine;

import android.os.AsyncTask;

import com.almero.filemanager.Global;
import com.almero.filemanager.search.view.FileExtensionProvider;
import com.almero.filemanager.search.view.SearchViewController;

public class SearchEngine
{
  final SearchListener view;
  final FileSearcher params;
  /**
   * Replaced before each execution, since an AsyncTask instance can execute only once.
   */
  private AsyncTask searchTask = new SearchTask(this);
  private boolean searchEnabled;
  private String lastQuery = "";

  public SearchEngine(SearchListener view, Global global, FileExtensionProvider provider)
  {
    this.view = view;
    this.params = new FileSearcher(provider, global);
  }

  private void startSearch(String query)
  {
    // This runs before the enabled check, so even a query typed while searching is disabled
    // cancels the running search.
    resetTask();
    if (searchEnabled)
    {
      this.lastQuery = query;
      ((SearchViewController)this.view).updatePathText();
      this.searchTask.execute(new String[] { query });
    }
  }

  public void enableSearch()
  {
    this.searchEnabled = true;
  }

  public void selectLocation(int location)
  {
    this.params.setCategory(location);
    this.params.clearFilter();
  }

  public void selectLocationPath(int location, String path)
  {
    this.params.setCategory(location);
    this.params.setFilterText(path);
  }

  public void restoreState(int category, String query, String filterText, int filterIndex, boolean recursive)
  {
    this.params.setCategory(category);
    this.params.restoreState(filterText, filterIndex, recursive);
    this.lastQuery = query;
  }

  public void setSkipNext(boolean skip)
  {
    this.params.setSkipNext(skip);
  }

  public boolean handleQueryChange(String query)
  {
    // A non-empty query clears the skip flag, so only an empty query can be skipped; e.g. after
    // setSkipNext(true), a first empty query just clears the flag and a second one searches.
    if (query.length() != 0) {
      this.params.setSkipNext(false);
    }
    if (this.params.isSkipNext())
      this.params.setSkipNext(false);
    else
      startSearch(query);
    return true;
  }

  public void disableSearch()
  {
    this.searchEnabled = false;
  }

  public void setFilterType(int filterType)
  {
    this.params.setStorageSelection(filterType);
  }

  public boolean submitQuery(String query)
  {
    return true;
  }

  /**
   * Leaves the current task running; resetTask is what cancels it.
   */
  public void reset()
  {
    this.searchEnabled = false;
    this.params.reset();
    this.lastQuery = "";
  }

  public String getCurrentPath()
  {
    return this.params.getFilterLabel();
  }

  public int getLocationIndex()
  {
    return this.params.getFilterIndex();
  }

  public boolean isRecursive()
  {
    return this.params.isRecursive();
  }

  public boolean isSearchPending()
  {
    return this.params.isFolderMode();
  }

  public int getFilterType()
  {
    return this.params.getStorageSelection();
  }

  public String getLastQuery()
  {
    return this.lastQuery;
  }

  public String getPath()
  {
    return this.params.getFilterText();
  }

  public boolean isSkipNext()
  {
    return this.params.isSkipNext();
  }

  public void resetTask() {
    if (this.searchTask != null)
      this.searchTask.cancel(true);
    this.searchTask = new SearchTask(this);
  }
}
