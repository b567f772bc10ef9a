/*
 * Sends message code 8 with a FileItem for the destination of an item copied successfully; the
 * same item has already been added to the view's cachedItems.
 */
package com.almero.filemanager;

import android.os.Message;

import com.almero.filemanager.search.engine.FileItem;

class ReportFileAddedRunnable implements Runnable {
    final FileTransferThread task;
    private final FileItem item;

    ReportFileAddedRunnable(FileTransferThread fileTransferThread, FileItem item) {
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
