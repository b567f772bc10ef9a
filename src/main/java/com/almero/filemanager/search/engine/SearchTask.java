/*
 * Runs one search on a worker thread and reports it to the engine's listener on the UI thread. The
 * FileSearcher fills a synchronized list and signals through ProgressNotifier; each progress
 * update copies that list into a result built with 1, and the finished list goes out in a result
 * built with 2, followed by onSearchFinished. Nothing is delivered once the task is cancelled.
 */
package com.almero.filemanager.search.engine;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTask extends AsyncTask
{
  final SearchEngine owner;
  private final List results = Collections.synchronizedList(new ArrayList());
  private boolean cancelled = false;
  private final ProgressNotifier progressNotifier = new ProgressNotifier(this, this);

  protected SearchTask(SearchEngine owner) {
    this.owner = owner;
  }

  protected SearchResult doSearch(String[] query)
  {
    // The first update is published before the list is cleared, so the listener hears from the
    // task as soon as the search starts.
    this.progressNotifier.notifyProgress();

    this.results.clear();
    this.owner.params.search(this.progressNotifier, this.results, query[0]);
    // Progress carries a copy of the list taken at delivery time; final results wrap the list
    // itself, which is complete by then.
    return new SearchResult(2, this.results, this.cancelled);
  }

  protected void deliverResult(SearchResult result) {
    if (!this.cancelled) {
      this.owner.view.onResults(result);
      this.owner.view.onSearchFinished();
    }
  }

  protected void deliverProgress(Void[] values) {
    if (!this.cancelled)
      this.owner.view.onResults(new SearchResult(1, new ArrayList(this.results), this.cancelled));
  }

  @Override
  protected void onCancelled()
  {
    // Set on the UI thread after cancel; both delivery methods check it.
    this.cancelled = true;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return doSearch((String[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((SearchResult)result);
  }

  @Override
  protected void onProgressUpdate(Object[] values) {
    deliverProgress((Void[])values);
  }

  // publishProgress is protected, so ProgressNotifier reaches it through here
  void publishEmptyProgress() {
    publishProgress(new Void[0]);
  }
}
