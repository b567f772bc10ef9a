/*
 * Reacts to a pick in the storage spinner. It turns background item updates back on and navigates
 * by the chosen storage name, then rebuilds the name list and moves the spinner back to its
 * "dummy" entry. In storage mode it invalidates the options menu, otherwise it refreshes the path
 * view, and in both cases it then updates the menu.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

import com.almero.filemanager.view.adapter.ItemSummaryLoader;

class StorageSpinnerListener2 implements AdapterView.OnItemSelectedListener
  {

  final MainView mainView;

StorageSpinnerListener2(MainView view)
  {
  this.mainView = view;
  }

public void onItemSelected(AdapterView parent, View view, int position, long id)
  {
  FileItemWorker.setQuiet(false);
  ItemSummaryLoader.setUpdatesPaused(false);

  try
    {
    String storageName = (String)this.mainView.storageNames.get(position);
    if(storageName.equals(this.mainView.getString(R.string.internal_memory)))
      {
      this.mainView.navigateTo(0, null);
      }
    else if(storageName.equals(this.mainView.getString(R.string.microsd)))
      {
      this.mainView.navigateTo(1, null);
      }
    else if(storageName.equals(this.mainView.getString(R.string.otg_storage)) && Global.isStorageEnabled(0))
      {
      this.mainView.navigateTo(2, null);
      }

    // This chain is separate from the one above, so it is tested even when one of the first three
    // names has already matched.
    if(storageName.equals(this.mainView.internalStorageName))
      {
      this.mainView.navigateTo(12, null);
      }
    else if(storageName.equals(this.mainView.secondStorageName))
      {
      this.mainView.navigateTo(13, null);
      }
    }
  catch (IndexOutOfBoundsException e)
    {
    e.printStackTrace();
    // A position past the end of storageNames returns here, so the spinner, path view and menus
    // are left unchanged.
    return;
    }

  this.mainView.loadStorageNames(false);
  this.mainView.storageSpinner.setSelection(this.mainView.storageNames.indexOf("dummy"));
  if(this.mainView.mtpHost.isStorageMode())
    {
    this.mainView.invalidateOptionsMenu();
    }
  else
    {
    this.mainView.updatePathView();
    }

  this.mainView.updateMenu(this.mainView.optionsMenu);
  }

public void onNothingSelected(AdapterView parent)
  {
  }
}
