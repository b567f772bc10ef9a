/*
 * Handles cancelling a dialog by discarding the clipboard. It shows a cut-cancelled or
 * copy-cancelled toast depending on clipboardIsCut, clears pasteItems, cutItems and copyPaths,
 * marks that no clipboard is held and rebuilds the options menu.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.Toast;

class MainViewCancelListener implements DialogInterface.OnCancelListener {

  final MainView mainView;
  
  MainViewCancelListener(MainView mainView) {
    this.mainView = mainView;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    if(mainView.clipboardIsCut) {
      mainView.clipboardIsCut = false;        
      Toast.makeText(mainView, R.string.cut_canceld, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(mainView, R.string.copy_canceld, Toast.LENGTH_SHORT).show();
    }
    mainView.pasteItems.clear();
    mainView.cutItems.clear();
    // The adapters are notified only when copyPaths held entries.
    if(mainView.copyPaths.size() > 0) {
      mainView.copyPaths.clear();
      mainView.notifyAdapters();
    }
    mainView.copyPaths.clear();
    mainView.hasClipboard = false;        
    mainView.invalidateOptionsMenu();
  }
}
