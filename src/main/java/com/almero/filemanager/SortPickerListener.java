/*
 * Saves the sort type and sort order picked in the wheel picker for the current collection, then
 * reloads the list by navigating to target 14 in storage mode or to target 3 otherwise.
 */
package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.dialog.SortingLayoutHelper;

class SortPickerListener implements OnSortingSelectedListener
  {

  final MainView mainView;

SortPickerListener(MainView view)
  {
  this.mainView = view;
  }

public void onSelected(SkyWheelSortingPicker picker, int sortType, int sortOrder)
  {
  this.mainView.app.getAppSettings().setSortingOption1ForType(this.mainView.collection, sortType);
  // In split mode the order is inverted before it is saved: 0 is stored as 1, and any other value
  // is stored as 0, so a picker order of 2 is saved as 0.
  if(SortingLayoutHelper.isSplitMode(sortType))
    {
    if(sortOrder == 0)
      {
      this.mainView.app.getAppSettings().setSortingOption2ForType(this.mainView.collection, 1);
      }
    else
      {
      this.mainView.app.getAppSettings().setSortingOption2ForType(this.mainView.collection, 0);
      }
    }
  else
    {
    this.mainView.app.getAppSettings().setSortingOption2ForType(this.mainView.collection, sortOrder);
    }

  if(this.mainView.mtpHost.isStorageMode())
    {
    this.mainView.navigateTo(14, null);
    }
  else
    {
    this.mainView.navigateTo(3, null);
    }
  }
}
