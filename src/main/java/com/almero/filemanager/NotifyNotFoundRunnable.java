/*
 * Sends message code 5 when the destination folder is the item itself or lies inside it; the run
 * then ends.
 */
package com.almero.filemanager;

import android.os.Message;

class NotifyNotFoundRunnable implements Runnable {
    final FileTransferThread task;

    NotifyNotFoundRunnable(FileTransferThread fileTransferThread) {
        this.task = fileTransferThread;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 5;
        msg.sendToTarget();
    }
}
