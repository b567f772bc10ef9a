/*
 * Sends storageListener a message with what 0 that carries the waiting string as its obj;
 * ArchiveCountRunnable posts it before counting begins.
 */
package com.almero.filemanager;

import android.os.Message;

class WaitingMessageRunnable implements Runnable {

   final ArchiveCountRunnable countRunnable;


   WaitingMessageRunnable(ArchiveCountRunnable runnable) {
      this.countRunnable = runnable;
   }

   public void run() {
      Message message = this.countRunnable.mainView.storageListener.obtainMessage();
      message.what = 0;
      message.obj = this.countRunnable.mainView.getString(R.string.waiting);
      message.sendToTarget();
   }
}
