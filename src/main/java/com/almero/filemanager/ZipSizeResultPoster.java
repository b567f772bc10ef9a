/*
 * Delivers the size calculation's outcome. On taskHolder's thread, it sends that handler a message
 * whose what is the operationType code left on the helper.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipSizeResultPoster implements Runnable {
    final ZipSizeCalcRunnable parent;

    ZipSizeResultPoster(ZipSizeCalcRunnable parent) {
        this.parent = parent;
    }

    public void run() {
        Message localMessage = this.parent.parent.owner.taskHolder.obtainMessage();
        localMessage.what = this.parent.parent.owner.operationType;
        localMessage.sendToTarget();
    }
}
