/*
 * Sends message code 3, the all-done code, after a stopped file copy. arg1 is processedCount minus
 * one, since the unfinished file was counted but deleted; stopping during the third file reports
 * 2.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class ReportCountRunnable implements Runnable {
    final FileTransferThread task;
    private final Handler handler;

    ReportCountRunnable(FileTransferThread fileTransferThread, Handler handler) {
        this.task = fileTransferThread;
        this.handler = handler;
    }

    public void run() {
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = this.task.processedCount - 1;
        msg.sendToTarget();
    }
}
