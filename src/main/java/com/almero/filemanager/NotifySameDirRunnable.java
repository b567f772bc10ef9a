/*
 * Sends message code 5, the same code as the nested-destination case, when a move targets the
 * folder the item already sits in.
 */
package com.almero.filemanager;

import android.os.Message;

class NotifySameDirRunnable implements Runnable {
    final FileTransferThread task;

    NotifySameDirRunnable(FileTransferThread fileTransferThread) {
        this.task = fileTransferThread;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 5;
        msg.sendToTarget();
    }
}
