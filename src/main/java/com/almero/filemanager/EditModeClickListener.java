/*
 * When no progress is showing and the view is not scrolling, reloads the storage names, quiets
 * FileItemWorker, pauses ItemSummaryLoader updates and opens the storage spinner.
 * StorageSpinnerListener2 turns both back on once a spinner item is selected.
 */
package com.almero.filemanager;

import android.view.View;

import com.almero.filemanager.view.adapter.ItemSummaryLoader;

class EditModeClickListener implements View.OnClickListener
  {

  final MainView mainView;

EditModeClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(View view)
  {
  if(!this.mainView.isProgressShowing() && !this.mainView.scrolling)
    {
    this.mainView.loadStorageNames(true);
    FileItemWorker.setQuiet(true);
    ItemSummaryLoader.setUpdatesPaused(true);
    this.mainView.storageSpinner.performClick();
    }
  }
}
