/*
 * Sends message code 6 with the clashing item's name when the destination already holds an entry
 * of that name; the copy thread stays paused until setPaused(false).
 */
package com.almero.filemanager;

import android.os.Message;

import com.almero.filemanager.search.engine.FileItem;

class NotifyDuplicateRunnable implements Runnable {
    final FileTransferThread task;
    private final FileItem item;

    NotifyDuplicateRunnable(FileTransferThread fileTransferThread, FileItem item) {
        this.task = fileTransferThread;
        this.item = item;
    }

    public void run() {
        Message msg = this.task.handler.obtainMessage();
        msg.what = 6;
        msg.obj = this.item.getName();
        msg.sendToTarget();
    }
}
