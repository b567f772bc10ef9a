/*
 * Sends message code 1 with the overall percentage after a file's copy loop ends, covering bytes
 * since the last periodic report. Integer division truncates, so 1,500,000 of 2,000,000 bytes
 * gives 75.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class ReportFinalProgressRunnable implements Runnable {
    final FileTransferThread task;
    private final Handler handler;

    ReportFinalProgressRunnable(FileTransferThread fileTransferThread, Handler handler) {
        this.task = fileTransferThread;
        this.handler = handler;
    }

    public void run() {
        // A zero total would divide by zero, so nothing is sent then.
        if (this.task.view.pasteTotalBytes != 0) {
            Message msg = this.handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = (int) ((this.task.bytesCopied * 100) / this.task.view.pasteTotalBytes);
            msg.sendToTarget();
        }
    }
}
