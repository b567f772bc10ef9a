/*
 * Sends message code 7 through the handler captured when posted, after a read or write error made
 * copyPath delete the partial file and stop the whole run.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class NotifyCopyFailedRunnable implements Runnable {
    final FileTransferThread task;
    private final Handler handler;

    NotifyCopyFailedRunnable(FileTransferThread fileTransferThread, Handler handler) {
        this.task = fileTransferThread;
        this.handler = handler;
    }

    public void run() {
        Message msg = this.handler.obtainMessage();
        msg.what = 7;
        msg.sendToTarget();
    }
}
