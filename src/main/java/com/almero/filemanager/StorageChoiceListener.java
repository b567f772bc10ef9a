/*
 * Handles a pick from a list of storage targets. It marks that MainView holds a clipboard, shows a
 * toast with the number of files to be cut or copied, and then navigates according to the chosen
 * label. Internal memory and microSD are opened only when their storage state is "mounted", and a
 * label that matches none of the checks leads to no navigation.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import device.os.Environment;
import android.widget.Toast;

class StorageChoiceListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

StorageChoiceListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  // This flag is set to true just before it is tested, so the toast block below always runs.
  this.mainView.hasClipboard = true;
  // which is the row index into storageTargets; a label that matches more than one check takes the
  // first branch.
  String target = (String)this.mainView.storageTargets.get(which);
  if(this.mainView.collection != 0)
    {
    this.mainView.inCollectionFolder = true;
    }

  if(this.mainView.hasClipboard)
    {
    if(this.mainView.clipboardIsCut)
      {
      Toast.makeText(this.mainView, String.format(this.mainView.getString(R.string.n_file_cut), new Object[]{Integer.valueOf(this.mainView.countTotalFiles(this.mainView.cutItems))}), Toast.LENGTH_SHORT).show();
      }
    else
      {
      Toast.makeText(this.mainView, String.format(this.mainView.getString(R.string.n_file_copy), new Object[]{Integer.valueOf(this.mainView.countTotalFiles(this.mainView.pasteItems))}), Toast.LENGTH_SHORT).show();
      }
    }

  if(target.equals(this.mainView.getString(R.string.internal_memory)) && Environment.getExternalStorageState().equals("mounted"))
    {
    this.mainView.navigateTo(0, null);
    }
  else if(target.equals(this.mainView.getString(R.string.microsd)) && Environment.get2ndExternalStorageState().equals("mounted"))
    {
    this.mainView.navigateTo(1, null);
    }
  else if(target.equals(this.mainView.getString(R.string.otg_storage)))
    {
    this.mainView.navigateTo(2, null);
    }
  else if(target.equals(this.mainView.getString(R.string.current_folder)))
    {
    this.mainView.updateMenu(this.mainView.optionsMenu);
    }
  else if(target.equals(this.mainView.internalStorageName))
    {
    this.mainView.navigateTo(12, null);
    }
  else if(target.equals(this.mainView.secondStorageName))
    {
    this.mainView.navigateTo(13, null);
    }
  }
}
