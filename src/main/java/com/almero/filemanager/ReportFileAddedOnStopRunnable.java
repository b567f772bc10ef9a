/*
 * Sends message code 8, the same code as a completed item, with the destination FileItem of a
 * directory copy stopped part-way, since the partly filled folder stays in place.
 */
package com.almero.filemanager;

import android.os.Message;

import com.almero.filemanager.search.engine.FileItem;

class ReportFileAddedOnStopRunnable implements Runnable {
    final FileTransferThread task;
    private final FileItem item;

    ReportFileAddedOnStopRunnable(FileTransferThread fileTransferThread, FileItem item) {
        this.task = fileTransferThread;
        this.item = item;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 8;
        msg.obj = this.item;
        msg.sendToTarget();
    }
}
