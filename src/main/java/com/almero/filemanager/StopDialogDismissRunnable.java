/*
 * Closes the progress dialog that CopyStopClickListener opened, once the Handler delay this
 * runnable was posted with has passed.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;

class StopDialogDismissRunnable implements Runnable {

   final CopyStopClickListener listener;
   private final ProgressDialog dialog;


   StopDialogDismissRunnable(CopyStopClickListener listener, ProgressDialog dialog) {
      this.listener = listener;
      this.dialog = dialog;
   }

   public void run() {
      this.dialog.dismiss();
   }
}
