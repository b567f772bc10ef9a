/*
 * Sends storageListener a message with what 1 and arg1 2, which ArchiveCountRunnable posts after
 * the archive count has completed.
 */
package com.almero.filemanager;

import android.os.Message;

class DoneMessageRunnable implements Runnable {

   final ArchiveCountRunnable countRunnable;


   DoneMessageRunnable(ArchiveCountRunnable runnable) {
      this.countRunnable = runnable;
   }

   public void run() {
      Message message = this.countRunnable.mainView.storageListener.obtainMessage();
      message.what = 1;
      message.arg1 = 2;
      message.sendToTarget();
   }
}
