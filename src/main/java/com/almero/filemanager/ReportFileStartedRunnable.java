/*
 * Sends message code 2 once a file's streams are open, with the count including this file in arg1
 * and the source name in obj. It runs later on the handler's thread, so arg1 is processedCount at
 * run time, not at post time.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

import java.io.File;

class ReportFileStartedRunnable implements Runnable {
    final FileTransferThread task;
    private final Handler handler;
    private final File file;

    ReportFileStartedRunnable(FileTransferThread fileTransferThread, Handler handler, File file) {
        this.task = fileTransferThread;
        this.handler = handler;
        this.file = file;
    }

    public void run() {
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        msg.arg1 = this.task.processedCount;
        msg.obj = this.file.getName();
        msg.sendToTarget();
    }
}
