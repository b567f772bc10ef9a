/*
 * Posted at the end of a run that wasn't aborted; it sends message code 3 with the number of files
 * and folders processed.
 */
package com.almero.filemanager;

import android.os.Message;

class NotifyAllDoneRunnable implements Runnable {
    final FileTransferThread task;

    NotifyAllDoneRunnable(FileTransferThread fileTransferThread) {
        this.task = fileTransferThread;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = this.task.processedCount;
        msg.sendToTarget();
    }
}
