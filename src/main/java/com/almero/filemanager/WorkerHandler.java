/*
 * Runs on FileTransferThread2's looper and turns messages into transfers: 0 moves, 1 copies, and 2
 * copies then removes the sources from the index. Each takes the item list from obj after clearing
 * the cancel flag and the byte count. Message 3 lists the children of the item in obj and sends
 * the list to the UI as message 10.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

class WorkerHandler extends Handler {

    final FileTransferThread2 thread;

    WorkerHandler(FileTransferThread2 filetransferthread2) {
        thread = filetransferthread2;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
        case 0:
            // pendingPaste is cleared first so that a cancel left over from an earlier batch does
            // not stop this one at its first check.
            thread.view.pendingPaste = false;
            thread.sourceItems = (List)message.obj;
            thread.resetBytes();
            thread.moveFiles();
            break;

        case 1:
            thread.view.pendingPaste = false;
            thread.sourceItems = (List)message.obj;
            thread.resetBytes();
            thread.copyFiles();
            break;

        case 2:
            thread.view.pendingPaste = false;
            thread.sourceItems = (List)message.obj;
            thread.resetBytes();
            thread.copyFiles();
            thread.view.deleteFromIndex(thread.sourceItems);
            break;

        case 3:
            thread.view.mtpHost.clearRecent();
            Message message1 = new Message();
            thread.currentItems = thread.listChildren((FileItem)message.obj, message.arg1);
            message1.obj = thread.currentItems;
            message1.what = 10;
            thread.uiHandler.sendMessage(message1);
            break;
        } 
    }
}
