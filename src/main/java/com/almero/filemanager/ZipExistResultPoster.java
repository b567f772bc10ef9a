/*
 * Runs on taskHolder's thread and sends that handler a message whose what is the operationType
 * code the check left on the helper.
 */
package com.almero.filemanager;

import android.os.Message;

class ZipExistResultPoster implements Runnable {
    final ZipExistCheckRunnable parent;

    ZipExistResultPoster(ZipExistCheckRunnable parent) {
        this.parent = parent;
    }

    public void run() {
        Message localMessage = this.parent.owner.taskHolder.obtainMessage();
        localMessage.what = this.parent.owner.operationType;
        localMessage.sendToTarget();
    }
}
