/*
 * Sends a message with what = 5 to the panel's handler; if the handler is null, the notification
 * is dropped without error.
 */
package com.almero.filemanager;

import android.os.Message;

class HandlerNotifyRunnable implements Runnable {
    final FileListPanel owner;

    HandlerNotifyRunnable(FileListPanel controller) {
        this.owner = controller;
    }

    public void run() {
        if (this.owner.handler != null) {
            Message msg = this.owner.handler.obtainMessage();
            msg.what = 5;
            msg.sendToTarget();
        }
    }
}
