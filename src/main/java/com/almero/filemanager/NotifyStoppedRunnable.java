/*
 * Sends message code 4 when an item's source file no longer exists; the run then ends without the
 * all-done message.
 */
package com.almero.filemanager;

import android.os.Message;

class NotifyStoppedRunnable implements Runnable {
    final FileTransferThread task;

    NotifyStoppedRunnable(FileTransferThread fileTransferThread) {
        this.task = fileTransferThread;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 4;
        msg.sendToTarget();
    }
}
