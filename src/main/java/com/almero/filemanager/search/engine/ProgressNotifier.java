/*
 * Forwards each progress notification from the search code to its SearchTask as an empty progress
 * publication.
 */
package com.almero.filemanager.search.engine;

class ProgressNotifier {
  private final SearchTask asyncTask;
  final SearchTask task;

  ProgressNotifier(SearchTask task, SearchTask asyncTask) {
    this.task = task;
    this.asyncTask = asyncTask;
  }

  public void notifyProgress() {
    this.asyncTask.publishEmptyProgress();
  }
}
