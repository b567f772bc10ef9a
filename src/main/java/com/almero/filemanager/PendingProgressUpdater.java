/*
 * Runnable that sends message 1 with bytes done plus pending bytes as a percent of the total. For
 * example, 300 plus 200 of 1000 gives 50; a total of zero or less reports 100.
 */
package com.almero.filemanager;

import android.os.Message;

class PendingProgressUpdater implements Runnable {

    final FileTransferThread2 worker;

    PendingProgressUpdater(FileTransferThread2 filetransferthread2) {
        worker = filetransferthread2;
    }

    @Override
    public void run() {
        android.os.Message message = worker.uiHandler.obtainMessage();
        message.what = 1;
        if (worker.totalBytes <= 0L)
            message.arg1 = 100;
        else
            message.arg1 = (int)(((worker.bytesDone + worker.pendingBytes) * 100L) / worker.totalBytes);
        message.sendToTarget();
    }
}
