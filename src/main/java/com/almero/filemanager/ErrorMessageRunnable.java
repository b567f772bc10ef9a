/*
 * Sends storageListener a message with what 1 and arg1 4, which ArchiveCountRunnable posts when
 * opening the archive throws a ZipException.
 */
package com.almero.filemanager;

import android.os.Message;

class ErrorMessageRunnable implements Runnable {

   final ArchiveCountRunnable countRunnable;


   ErrorMessageRunnable(ArchiveCountRunnable runnable) {
      this.countRunnable = runnable;
   }

   public void run() {
      Message message = this.countRunnable.mainView.storageListener.obtainMessage();
      message.what = 1;
      message.arg1 = 4;
      message.sendToTarget();
   }
}
