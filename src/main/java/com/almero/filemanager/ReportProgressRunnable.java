/*
 * Sends message code 1 with bytesCopied as a whole percentage of pasteTotalBytes, posted every 100
 * chunks. The product is a long, so 30,000,000 bytes times 100 fits where an int would overflow.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class ReportProgressRunnable implements Runnable {
    final FileTransferThread task;
    private final Handler handler;

    ReportProgressRunnable(FileTransferThread fileTransferThread, Handler handler) {
        this.task = fileTransferThread;
        this.handler = handler;
    }

    public void run() {
        // Skipped when the total is zero, to avoid dividing by zero.
        if (this.task.view.pasteTotalBytes != 0) {
            Message msg = this.handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = (int) ((this.task.bytesCopied * 100) / this.task.view.pasteTotalBytes);
            msg.sendToTarget();
        }
    }
}
