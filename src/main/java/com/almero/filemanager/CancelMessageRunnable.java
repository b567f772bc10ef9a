/*
 * Sends storageListener a message with what 1 and arg1 3, which ArchiveCountRunnable posts when
 * the archive count did not complete.
 */
package com.almero.filemanager;

import android.os.Message;

class CancelMessageRunnable implements Runnable {

   final ArchiveCountRunnable countRunnable;


   CancelMessageRunnable(ArchiveCountRunnable runnable) {
      this.countRunnable = runnable;
   }

   public void run() {
      Message message = this.countRunnable.mainView.storageListener.obtainMessage();
      message.what = 1;
      message.arg1 = 3;
      message.sendToTarget();
   }
}
