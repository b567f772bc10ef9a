/*
 * Queues a follow-up task while a wait dialog is showing and starts it when the wait ends.
 * Messages 1, 2 and 3 record a pending paste, zip or unzip with its sizes. Message 0 dismisses the
 * wait dialog and starts the first pending task, checking paste, then zip, then unzip. Message 4
 * dismisses the dialog and drops the pending paste and zip state.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {

    private boolean pendingDialog ;
    private boolean pendingZip ; 
    private boolean pendingUnzip ;
    /**
     * Byte total from message 2, later handed to CapacityCheckTask.
     */
    private long zipTotal ; 
    private long unzipTotal ;
    private long unzipDone ; 
    final MainView view;

    TaskHandler(MainView mainview) {
        pendingDialog = false;
        pendingZip = false;
        pendingUnzip = false;
        zipTotal = 0L;
        unzipTotal = 0L;
        unzipDone = 0L;
        view = mainview;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        switch(i) {
        default:
            break;

        case 0:
            view.runOnHandler = false;
            if (view.waitDialog != null)
                view.waitDialog.dismiss();
            // start the task that was queued while waiting
            if (pendingDialog) {
                // Each flag is cleared before its task starts, so a repeated message 0 does not
                // start it again.
                pendingDialog = false;
                view.activeDialog = view.createSimplePasteDialog();
                view.activeDialog.show();
                Message message1 = new Message();
                message1.what = 1;
                message1.obj = ((Object) (view.pasteItems));
                // The paste items reach the transfer thread as message 1, which WorkerHandler runs
                // as a copy, after a 500 ms delay.
                view.mtpWorker.workHandler.sendMessageDelayed(message1, 500L);
            } else if (pendingZip) {
                pendingZip = false;
                (new CapacityCheckTask(view, zipTotal)).execute(new Void[0]);
                zipTotal = 0L;
            } else if (pendingUnzip) {
                pendingUnzip = false;
                (new CopyToDeviceTask(view, unzipTotal, unzipDone)).execute(new Void[0]);
                unzipTotal = 0L;
                unzipDone = 0L;
            }
            break;
        case 1:
            pendingDialog = true;
            break;

        case 2:
            pendingZip = true;
            zipTotal = ((Long)message.obj).longValue();
            break;

        case 3:
            pendingUnzip = true;
            Span span = (Span)message.obj;
            // Span.start becomes unzipTotal and Span.end becomes unzipDone, passed to
            // CopyToDeviceTask in that order.
            unzipTotal = span.start;
            unzipDone = span.end;
            break;

        case 4:
            view.runOnHandler = false;
            if (view.waitDialog != null)
                view.waitDialog.dismiss();
            pendingDialog = false;
            pendingZip = false;
            zipTotal = 0L;
            break;
        }
    }
}
