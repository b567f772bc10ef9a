/*
 * When the dialog is dismissed and skipOverwriteAsk is still false, decides what happens to the
 * transfer from the checkbox. A ticked box turns off duplicate checks and stops the transfer; an
 * unticked box skips the current file and resumes the transfer. The branch taken depends on
 * whether overwriteThread is a FileTransferThread or a FileTransferThread2.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxDismissListener implements DialogInterface.OnDismissListener
  {

  final MainView mainView;
  private final CheckBox checkBox;

  CheckBoxDismissListener(MainView view, CheckBox box)
  {
  this.mainView = view;
  this.checkBox = box;
  }

public void onDismiss(DialogInterface dialog)
  {
  // This flag becomes true once CheckBoxClickListener has handled the answer, which leaves nothing
  // to do here.
  if(!this.mainView.skipOverwriteAsk)
    {
    if(this.mainView.overwriteThread instanceof FileTransferThread)
      {

      this.mainView.pasteThread.setCheckDuplicates(!this.checkBox.isChecked());
      if(this.checkBox.isChecked())
        {
        this.mainView.pasteThread.requestStop();
        }
      else
        {
        this.mainView.pasteThread.setSkipCurrent(true);
        this.mainView.pasteThread.setPaused(false);
        }
      }
    else if(this.mainView.overwriteThread instanceof FileTransferThread2)
      {

      this.mainView.mtpWorker.setConfirmOverwrite(!this.checkBox.isChecked());
      if(this.checkBox.isChecked())
        {
        this.mainView.mtpWorker.cancel();
        }
      else
        {
        this.mainView.mtpWorker.setSkipFile(true);
        this.mainView.mtpWorker.setPaused(false);
        }
      }
    }
  }
}
