/*
 * Runnable that sends message 1 with bytesDone as a percent of totalBytes. For example, 250 of
 * 1000 gives 25; a total of zero or less reports 100.
 */
package com.almero.filemanager;

import android.os.Message;

class ProgressUpdater implements Runnable {

    final FileTransferThread2 worker;

    ProgressUpdater(FileTransferThread2 filetransferthread2) {
        worker = filetransferthread2;
    }

    @Override
    public void run() {
        android.os.Message message = worker.uiHandler.obtainMessage();
        message.what = 1;
        if (worker.totalBytes <= 0L)
            message.arg1 = 100;
        else
            message.arg1 = (int)((worker.bytesDone * 100L) / worker.totalBytes);
        message.sendToTarget();
    }
}
