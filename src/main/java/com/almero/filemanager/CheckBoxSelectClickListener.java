/*
 * On a button press, applies the checkbox to the running transfer. A ticked box turns duplicate
 * checks off and stops the transfer; an unticked box skips the current file and resumes the
 * transfer. Unlike CheckBoxClickListener, it leaves skipOverwriteAsk unchanged, so
 * CheckBoxDismissListener is not told to stand aside.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxSelectClickListener implements DialogInterface.OnClickListener{

    final MainView mainView;
    private final CheckBox checkBox;

    CheckBoxSelectClickListener(MainView view, CheckBox box){

    this.mainView = view;
    this.checkBox = box;
    }

    public void onClick(DialogInterface dialog, int which){
        if (mainView.overwriteThread instanceof FileTransferThread) {
            // The duplicate-check setting is always the inverse of the tick, on either transfer
            // type.
            mainView.pasteThread.setCheckDuplicates(!this.checkBox.isChecked());
            if (this.checkBox.isChecked()) {
                mainView.pasteThread.requestStop();
            } else {
                mainView.pasteThread.setSkipCurrent(true);
                mainView.pasteThread.setPaused(false);
            }
        } else if (mainView.overwriteThread instanceof FileTransferThread2) {
            mainView.mtpWorker.setConfirmOverwrite(!this.checkBox.isChecked());
            if (this.checkBox.isChecked()) {
                mainView.mtpWorker.cancel();
            } else {
                mainView.mtpWorker.setSkipFile(true);
                mainView.mtpWorker.setPaused(false);
            }
        }
    }
}
