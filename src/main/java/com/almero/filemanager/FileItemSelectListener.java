package com.almero.filemanager;

import android.view.View;

import com.almero.filemanager.search.engine.FileItem;

class FileItemSelectListener implements FileSelectListener
  {

  final MainView mainView;

FileItemSelectListener(MainView view)
  {
  this.mainView = view;
  }

public void onFileSelected(FileItem item)
  {
  if(this.mainView.focusedItem != null && this.mainView.focusedItem.isMarked())
    {
    this.mainView.focusedItem.setMarked(false);
    }

  if(item != null)
    {
    item.setMarked(true);
    this.mainView.focusedItem = item;

    // The item is appended even if already present, and indexOf below finds the first copy.
    this.mainView.currentFiles.add(item);
    }

  // Invisible rather than gone, so the empty hints keep their layout space.
  this.mainView.emptyText.setVisibility(View.INVISIBLE);
  this.mainView.emptyImage.setVisibility(View.INVISIBLE);

  int viewMode = this.mainView.getViewMode();
  if(viewMode == 1)
    {
    this.mainView.listView.setVisibility(View.VISIBLE);
    this.mainView.gridView.setVisibility(View.GONE);
    this.mainView.listView.setSelectionFromTop(this.mainView.currentFiles.indexOf(item), 0);
    this.mainView.listAdapter.notifyDataSetChanged();
    }
  else if(viewMode == 0)
    {
    this.mainView.listView.setVisibility(View.GONE);
    this.mainView.gridView.setVisibility(View.VISIBLE);
    // The grid selects the cell at the item's index, as the list view does.
    this.mainView.gridView.setSelection(this.mainView.currentFiles.indexOf(item));
    }
  }
}
