/*
 * Sends message code 12 when an item's path contains a code point flagged by
 * Global.hasSpecialCodePoint; the run then ends.
 */
package com.almero.filemanager;

import android.os.Message;

class NotifyExcludedRunnable implements Runnable {
    final FileTransferThread task;

    NotifyExcludedRunnable(FileTransferThread fileTransferThread) {
        this.task = fileTransferThread;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 12;
        msg.sendToTarget();
    }
}
