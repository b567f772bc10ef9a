/*
 * Sends message code 2, the same code used when a file starts, just before a new destination
 * folder is created, with the running count in arg1 and the folder's name in obj.
 */
package com.almero.filemanager;

import android.os.Message;

import java.io.File;

class ReportDirCreatedRunnable implements Runnable {
    final FileTransferThread task;
    private final File file;

    ReportDirCreatedRunnable(FileTransferThread fileTransferThread, File file) {
        this.task = fileTransferThread;
        this.file = file;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 2;
        msg.arg1 = this.task.processedCount;
        msg.obj = this.file.getName();
        msg.sendToTarget();
    }
}
