/*
 * Background thread with its own Looper that copies or moves file items through view.mtpHost,
 * reporting progress and prompts to uiHandler as Message codes. run() installs a WorkerHandler,
 * whose messages set sourceItems and call copyFiles or moveFiles, so work can start only once the
 * looper is running. On a name clash, a transfer sends message 9 and sleeps in 100 ms steps. It
 * resumes when another thread calls setPaused(false) or setSkipFile, or cancels. Cancellation is
 * the shared view.pendingPaste flag, and the byte counts feed ProgressUpdater and
 * PendingProgressUpdater.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileTransferThread2 extends Thread {
    public Handler workHandler;
    public Handler uiHandler;
    /**
     * volatile so that a change made from another thread is seen by the polling loop.
     */
    private volatile boolean paused;
    /**
     * Bytes finished so far. It grows through addBytes and skipped items and is read by the
     * progress runnables.
     */
    long bytesDone;
    /**
     * While true, each name clash stops for a prompt. setConfirmOverwrite(false) lets later
     * clashes through without asking.
     */
    private boolean confirmOverwrite;
    /**
     * Set from outside to skip the item currently waiting. The loop clears it after adding that
     * item's size to bytesDone.
     */
    private volatile boolean skipFile;
    private int processedCount;
    /**
     * Bytes of the item in progress, added to bytesDone only for the value PendingProgressUpdater
     * displays.
     */
    long pendingBytes;
    /**
     * Set in moveFiles when view.app is null or a cancel is seen before an item. It ends the loop
     * and suppresses the closing message 3, then is cleared.
     */
    private boolean targetLost;
    private Looper looper;
    long totalBytes;
    final MainView view;
    List sourceItems;
    /**
     * Latest listing of the destination, refreshed for each item in copyFiles and by WorkerHandler
     * case 3.
     */
    List currentItems;

    public FileTransferThread2(MainView mainView, Handler handler) {
        super();
        paused = false;
        confirmOverwrite = true;
        skipFile = false;
        processedCount = 0;
        targetLost = false;
        looper = null;

        view = mainView;
        uiHandler = handler;
    }

    final List listChildren(FileItem fileitem, int i) {
        return view.mtpHost.navigate(fileitem, i);
    }

    /**
     * Uploads each source item to the destination with mtpHost.uploadFile, then refreshes
     * view.currentFiles and sends message 3 with processedCount. An upload that fails without a
     * cancel sends message 12 and returns at once, skipping the refresh and the closing message.
     */
    final void copyFiles() {
        bytesDone = 0L;
        totalBytes = 0L;
        processedCount = 0;
        confirmOverwrite = true;
        skipFile = false;
        view.skipOverwriteAsk = false;
        view.mtpHost.clearRecent();
        int i = 0;
        for (int j = 0; j < sourceItems.size(); j++) {
            // Each item adds its folder size plus its own size. A total of 0 becomes 1 below, so
            // later percentage maths never divides by zero.
            totalBytes += view.app.getSearchEngine().getFolderSize(((FileItem)sourceItems.get(j)).getFile().getAbsolutePath()) + ((FileItem)sourceItems.get(j)).getSize();
        }
        if (totalBytes == 0L)
            totalBytes = 1L;
        FileItem fileitem = null;
        FileItem fileitem1;
        for (Iterator iterator = sourceItems.iterator(); iterator.hasNext();) {
            fileitem1 = (FileItem)iterator.next();
            fileitem = null;
            // i counts files: a folder adds its child count and a file adds 1. It sets the delay
            // of the refresh message at the end.
            if (fileitem1.isDirectory())
                i += view.app.getSearchEngine().countChildren(fileitem1.getFile());
            else
                i++;
            // Listing the destination again for each item keeps the clash check current with items
            // uploaded earlier in this loop.
            currentItems = view.mtpHost.navigate(null, 3);
            for (Iterator iterator1 = currentItems.iterator(); iterator1.hasNext();) {
                FileItem fileitem2 = (FileItem)iterator1.next();
                // Only an exact name match with a destination item counts as a clash. The match is
                // kept in fileitem for a possible delete.
                if (!fileitem2.getName().equals(fileitem1.getName()))
                    continue;
                if (confirmOverwrite) {
                    // ask the user about the existing item and wait for the answer
                    android.os.Message message = uiHandler.obtainMessage();
                    message.what = 9;
                    message.obj = (Object)fileitem1.getName();
                    uiHandler.sendMessage(message);
                    setPaused(true);
                }
                fileitem = fileitem2;
            }

            do {
                if (view.pendingPaste)
                    break;
                // Waits in 100 ms sleeps while paused, and each pass checks for cancellation
                // first.
                if (paused) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    }
                    continue;
                }
                // A skipped item still adds its folder size to bytesDone, so the percentage
                // advances.
                if (skipFile) {
                    skipFile = false;
                    bytesDone = bytesDone + view.app.getSearchEngine().getFolderSize(fileitem1.getFile().getAbsolutePath());
                    break;
                }
                // When view.skipOverwriteAsk is set and a clash was found, the existing
                // destination item is deleted before uploading.
                if (view.skipOverwriteAsk && fileitem != null) {
                    view.mtpHost.deleteItem(fileitem);
                }
                if (view.mtpHost.uploadFile(fileitem1.getFile(), view.pendingPaste, this, -1, null, view.clipboardIsCut))
                    break;
                // After a failed upload with a cancel set, the loop repeats and breaks at the
                // cancellation check instead.
                if (!view.pendingPaste) {
                    android.os.Message message1 = uiHandler.obtainMessage();
                    message1.what = 12;
                    uiHandler.sendMessage(message1);
                    return;
                }
            } while (true);
            if (view.pendingPaste)
                break;
        }

        view.pasteItems.clear();
        view.currentFiles.clear();
        view.currentFiles.addAll(view.mtpHost.navigate(null, 3));
        // The refresh waits 50 ms per counted file; for example, 40 files give a 2000 ms delay on
        // view.uiHandler.
        if (i != 0) {
            view.runOnHandler = true;
            view.uiHandler.sendEmptyMessageDelayed(0, i * 50);
        }
        android.os.Message message2 = uiHandler.obtainMessage();
        message2.what = 3;
        message2.arg1 = processedCount;
        uiHandler.sendMessage(message2);
    }

    /**
     * Copies each item's object into the current local folder with mtpHost.copyRecursive. Each
     * finished item is announced as message 8, and the end of the batch as message 3 with
     * processedCount. A cancel seen before an item sends message 3 at once and sets targetLost, so
     * the closing message is not sent a second time.
     */
    final void moveFiles() {
        bytesDone = 0L;
        totalBytes = 0L;
        processedCount = 0;
        view.cachedItems.clear();
        confirmOverwrite = true;
        skipFile = false;
        List list = new ArrayList();
        FileItem fileitem1;
        for (Iterator iterator = sourceItems.iterator(); iterator.hasNext(); list.add(fileitem1.getObjectInfo()))
            fileitem1 =  (FileItem) iterator.next();

        // collectSizes fills this three-slot array; only slot 2 is read, as the total byte count.
        long al[] = new long[3];
        view.mtpHost.collectSizes(list, al);
        totalBytes = al[2];
        for (Iterator iterator1 = sourceItems.iterator(); iterator1.hasNext();) {
            FileItem fileitem2 = (FileItem)iterator1.next();
            if (view.pendingPaste) {
                view.pendingPaste = false;
                targetLost = true;
                android.os.Message message = uiHandler.obtainMessage();
                message.what = 3;
                message.arg1 = processedCount;
                uiHandler.sendMessage(message);
                break;
            }
            if (confirmOverwrite) {
                // Clash check against the local folder's names. list() returns null for a missing
                // or unreadable folder, and then no check is made.
                String as[] = (new File(view.app.getSearchEngine().getCurrentPath())).list();
                if (as != null) {
                    String as1[] = as;
                    int i = as1.length;
                    for (int j = 0; j < i; j++) {
                        String s = as1[j];
                        if (s.equals(fileitem2.getName())) {
                            android.os.Message message1 = uiHandler.obtainMessage();
                            message1.what = 9;
                            message1.obj = (Object)fileitem2.getName();
                            uiHandler.sendMessage(message1);
                            setPaused(true);
                        }
                    }

                }
            }

            do {
                if (view.pendingPaste)
                    break;
                if (paused) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    }
                    continue;
                }
                if (skipFile) {
                    skipFile = false;
                    // Skipping still advances bytesDone by the item's size, taken from mtpHost for
                    // folders.
                    if (fileitem2.isDirectory())
                        bytesDone = view.mtpHost.getTotalSize(fileitem2) + bytesDone;
                    else
                        bytesDone = fileitem2.getSize() + bytesDone;
                } else if (view.mtpHost.copyRecursive(fileitem2.getObjectInfo(), view.app.getSearchEngine().getCurrentPath(), this, uiHandler)) {
                    // Success case: if view.app is null the batch ends without a closing message;
                    // otherwise the new local path is cached and sent as message 8.
                    if (view.app == null) {
                        targetLost = true;
                    } else {
                        String runningFolderName = new StringBuilder(String.valueOf(view.app.getSearchEngine().getCurrentPath())).append("/").append(fileitem2.getName()).toString();
                        FileItem fileitem = new FileItem(new File(runningFolderName));
                        view.cachedItems.add(fileitem);
                        if (uiHandler != null) {
                            android.os.Message message3 = uiHandler.obtainMessage();
                            message3.what = 8;
                            message3.obj = (Object)fileitem;
                            uiHandler.sendMessage(message3);
                        }
                    }
                } else if (view.app == null) {
                    targetLost = true;
                } else {
                    // A failure without a cancel sends message 12 and returns. After a cancel, a
                    // folder item is still cached and sent as message 8.
                    if (!isCancelled()) {
                        android.os.Message message2 = uiHandler.obtainMessage();
                        message2.what = 12;
                        uiHandler.sendMessage(message2);
                        return;
                    }
                    if (fileitem2.isDirectory()) {
                        String runningFolderName = new StringBuilder(String.valueOf(view.app.getSearchEngine().getCurrentPath())).append("/").append(fileitem2.getName()).toString();
                        FileItem fileitem = new FileItem(new File(runningFolderName));
                        view.cachedItems.add(fileitem);
                        android.os.Message message3 = uiHandler.obtainMessage();
                        message3.what = 8;
                        message3.obj = (Object)fileitem;
                        uiHandler.sendMessage(message3);
                    }
                }
                // The inner loop runs once per item, except while paused, where continue repeats
                // the wait.
                break;
            } while (true);
            if (targetLost) {
                break;
            }
        }

        if (!targetLost) {
            if (isCancelled()) {
                processedCount--;
            }
            android.os.Message message4 = uiHandler.obtainMessage();
            message4.what = 3;
            message4.arg1 = processedCount;
            uiHandler.sendMessage(message4);
        } else {
            targetLost = false;
        }
    }

    /**
     * looper is set only by run(), so quit() requires the thread to have started.
     */
    public void quit() {
        uiHandler = null;
        looper.quit();
    }

    public void setPendingBytes(long l) {
        pendingBytes = l;
        // Stores the in-progress bytes and posts a combined percentage update to the UI handler.
        uiHandler.post(new PendingProgressUpdater(this));
    }

    public void setConfirmOverwrite(boolean flag) {
        confirmOverwrite = flag;
    }

    public void postProgress() {
        uiHandler.post(new ProgressUpdater(this));
    }

    public void addBytes(long l) {
        bytesDone += l;
    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public long getBytesDone() {
        return bytesDone ;
    }

    public void setSkipFile(boolean flag) {
        skipFile = flag;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void resetBytes() {
        bytesDone = 0L;
    }

    /**
     * Cancels by setting the view's shared pendingPaste flag, which every transfer loop checks,
     * and asks mtpHost to refresh its current listing.
     */
    public void cancel() {
        view.pendingPaste = true;
        if (view.mtpHost != null)
            view.mtpHost.refreshCurrent();
    }

    public boolean isCancelled() {
        return view.pendingPaste;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void incrementCount() {
        processedCount++;
    }

    /**
     * workHandler is null until this runs, so messages can be sent only after the thread has
     * started and reached this point.
     */
    @Override
    public void run() {
        Looper.prepare();
        workHandler = new WorkerHandler(this);
        looper = Looper.myLooper();
        Looper.loop();
    }

}
