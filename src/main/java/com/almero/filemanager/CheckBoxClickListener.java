/*
 * On a dialog button press, resumes the paused transfer and records in MainView that the overwrite
 * question was answered. The checkbox decides whether later duplicates are checked again: when it
 * is ticked, checking is turned off.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxClickListener implements DialogInterface.OnClickListener
  {

    final MainView mainView;
    private final CheckBox checkBox;

    CheckBoxClickListener(MainView view, CheckBox box){

    this.mainView = view;
    this.checkBox = box;
    }

    public void onClick(DialogInterface dialog, int which){
        if (mainView.overwriteThread instanceof FileTransferThread) {

            mainView.pasteThread.setCheckDuplicates(!this.checkBox.isChecked());
            mainView.pasteThread.setPaused(false);
        } else if (mainView.overwriteThread instanceof FileTransferThread2) {

            mainView.mtpWorker.setConfirmOverwrite(!this.checkBox.isChecked());
            mainView.mtpWorker.setPaused(false);
        }
        // CheckBoxDismissListener reads this flag and takes no action of its own while it is true.
        mainView.skipOverwriteAsk = true;
    }
}
