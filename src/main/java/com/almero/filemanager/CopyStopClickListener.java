/*
 * On a button press, cancels mtpWorker, clears clipboardIsCut and shows a progress dialog with the
 * cancel strings. A Handler bound to the calling thread's Looper dismisses that dialog 1400 ms
 * later through StopDialogDismissRunnable.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

class CopyStopClickListener implements DialogInterface.OnClickListener
  {

  final MainView mainView;

CopyStopClickListener(MainView view)
  {
  this.mainView = view;
  }

public void onClick(DialogInterface dialog, int which)
  {
  this.mainView.mtpWorker.cancel();
  this.mainView.clipboardIsCut = false;
  new ProgressDialog(this.mainView, 3);
  ProgressDialog progressDialog = ProgressDialog.show(this.mainView, this.mainView.getString(R.string.mtp_cancel), this.mainView.getString(R.string.mtp_copy_cancel));
  (new Handler()).postDelayed(new StopDialogDismissRunnable(this, progressDialog), 1400L);
  }
}
