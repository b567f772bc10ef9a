/*
 * Copies or moves a list of file items into the search engine's current directory on a background
 * thread. It walks directories recursively and reports progress to a Handler by posting small
 * Runnables. run() checks each item in turn: the source still exists, the destination is not
 * inside the source, a move does not target the item's own folder, there is no name clash, and
 * there is no flagged code point. It then calls copyPath, which streams files in 2048-byte chunks
 * and recurses into folders. Other threads steer it only through volatile flags:
 * requestStop/cancel, setPaused and setSkipCurrent, which are polled between items, children and
 * chunks. A move is a copy followed by deleting the source.
 */
package com.almero.filemanager;

import android.os.Handler;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.MediaScanner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FileTransferThread extends Thread {
    final MainView view;
    /**
     * Volatile because cancel() clears it from another thread; once it is null, the guarded
     * reports in copyPath and run() are skipped.
     */
    volatile Handler handler;
    /**
     * Private copy of the list passed in, so later changes to the caller's list don't alter the
     * run; each element must be a FileItem or run() fails on the cast.
     */
    private List items;
    /**
     * Running byte total for the whole paste, read by the progress runnables. Skipped items add
     * their folder size, so the percentage still advances for them.
     */
    long bytesCopied;
    /**
     * Polled between items, before each recursive child and between chunks; set by requestStop(),
     * cancel() and by an I/O error inside copyPath.
     */
    private volatile boolean stopped = false;
    /**
     * While true, run() sleeps in 100 ms steps before handling the current item; run() sets it
     * itself when a name clash is found.
     */
    private volatile boolean paused = false;
    /**
     * When true, run() looks for an entry with the same name in the destination before each item
     * and pauses if one exists.
     */
    private boolean checkDuplicates = true;
    /**
     * One-shot request, honoured only once the thread is no longer paused: the current item is
     * skipped and the flag is cleared.
     */
    private volatile boolean skipCurrent = false;
    /**
     * Counts files opened and folders created during the run; sent as arg1 by the start, count and
     * all-done messages.
     */
    int processedCount = 0;
    /**
     * Set when an item fails because of a stop or a missing app; it ends the run without the
     * all-done message and is cleared at the end of run().
     */
    private boolean aborted = false;

    public FileTransferThread(MainView main, final List list, Handler handler) {
        this.view = main;
        this.handler = handler;
        this.items = new ArrayList();
        this.items.addAll(list);
    }

    /**
     * Returns the last path segment of source with its leading slash, e.g. "/x/a/photo.jpg" gives
     * "/photo.jpg", so it can be appended directly to target. Characters are rewritten only when
     * target lies under the external root, and the scan starts at index 1 to keep that slash.
     */
    private String buildTargetName(String source, String target) {
        String name = source.substring(source.lastIndexOf("/"), source.length());
        if (target.startsWith(this.view.app.getSearchEngine().getExternalRoot())) {
            // Replace control and reserved characters after the leading slash with '_'
            boolean changed = false;
            // Works on the encoded bytes. Under Android's default UTF-8, every byte of a
            // multi-byte character is negative as a Java byte, so the range test and listed values
            // match only single-byte characters and others pass through untouched.
            byte[] bytes = name.getBytes();
            int index = 1;
            while (index < bytes.length) {
                if ((bytes[index] >= 0 && bytes[index] <= 31) || bytes[index] == 60 || bytes[index] == 62 || bytes[index] == 58 || bytes[index] == 47 || bytes[index] == 92 || bytes[index] == 124 || bytes[index] == 63 || bytes[index] == 42 || bytes[index] == 34) {
                    bytes[index] = (byte) 95;
                    changed = true;
                }
                index++;
            }
            if (changed) {
                return new String(bytes);
            }
            return name;
        }
        return name;
    }

    /**
     * Copies one file or a whole directory tree into targetDir. Returns 0 on success or when
     * nothing needed copying, and -1 on failure or stop. run() treats any value >= 0 as success,
     * and recursive calls for children ignore the result, so one failed child doesn't fail its
     * folder. Posts go through the handler argument, while the null checks read the field that
     * cancel() clears.
     */
    public int copyPath(String sourcePath, String targetDir, Handler handler) {
        File source = new File(sourcePath);
        File destDir = new File(targetDir);
        byte[] buffer = new byte[2048];
        boolean succ = true;
        // Checked first, so recursive calls stop descending as soon as a stop is requested.
        if (this.stopped) {
            return -1;
        }
        if (!source.canRead()) {
            return -1;
        }
        if (source.isFile() && destDir.isDirectory() && destDir.canWrite()) {
            String destFileName = buildTargetName(sourcePath, targetDir);
            // destFileName already begins with a slash, so plain concatenation forms the full
            // path.
            File dest = new File(targetDir + destFileName);
            // Pasting a file onto itself would open the output over the input and truncate it, so
            // this case returns 0 without touching the file.
            if (sourcePath.equals(dest.getAbsolutePath())) {
                return 0;
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            BufferedOutputStream os = null;
            BufferedInputStream is = null;
            try {
                // Opening the output first creates or truncates dest; a FileNotFoundException from
                // either open goes to the handler below and returns -1.
                fos = new FileOutputStream(dest);
                fis = new FileInputStream(source);
                os = new BufferedOutputStream(fos);
                is = new BufferedInputStream(fis);
                // Counted only after both streams opened, so files that can't be opened aren't
                // included in the count.
                this.processedCount++;
                if (this.handler != null && this.view.app.isDirty()) {
                    handler.post(new ReportFileStartedRunnable(this, handler, source));
                }
                // Chunk counter starting at 1. With 2048-byte chunks, a progress post every 100
                // chunks means one per 204,800 bytes. In the background, a 50 ms sleep follows
                // every 102,400 bytes.
                int reportCounter = 1;
                // The stop flag is checked before every chunk, so a stop leaves a partial file,
                // which is deleted below.
                while (!this.stopped) {
                    int read = is.read(buffer, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    os.write(buffer, 0, read);
                    this.bytesCopied += (long) read;
                    if (reportCounter % 100 == 0 && this.handler != null && this.view.app.isDirty()) {
                        handler.post(new ReportProgressRunnable(this, handler));
                    }
                    // Throttle copying while the screen is not in the foreground
                    if (!this.view.app.isDirty() && reportCounter % 50 == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    reportCounter++;
                }
                os.flush();
                // Snapshot of the flag, so the move, delete and report decisions below all see the
                // same value even if another thread stops the copy meanwhile.
                boolean wasStopped = this.stopped;
                if (this.handler != null && this.view.app.isDirty()) {
                    // This final post covers the tail bytes copied since the last 100-chunk
                    // report.
                    handler.post(new ReportFinalProgressRunnable(this, handler));
                }
                // For a move, the source is deleted only after a complete copy, and a MediaScanner
                // is created for the old path with true. A finished copy below uses false for the
                // new path instead.
                if (this.view.clipboardIsCut && !wasStopped && this.view.app != null) {
                    source.delete();
                    new MediaScanner(this.view.app, source.getAbsolutePath(), true);
                }
                // A stopped copy deletes the partial destination and reports the count minus this
                // unfinished file.
                if (wasStopped) {
                    succ = false;
                    dest.delete();
                    if (this.handler != null) {
                        handler.post(new ReportCountRunnable(this, handler));
                    }
                } else {
                    if (this.view.app != null) {
                        new MediaScanner(this.view.app, dest.getAbsolutePath(), false);
                    } else {
                        succ = false;
                    }
                }
                // Closes both buffered wrappers and then the raw streams; close errors are ignored
                // because the result is already decided.
                try {
                    if (os != null) {
                        os.flush();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ignored) {
                }
                return succ ? 0 : -1;
            } catch (FileNotFoundException e) {
                succ = false;
                try {
                    if (os != null) {
                        os.flush();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ignored) {
                }
                if (succ) {
                    return 0;
                }
                return -1;
            } catch (IOException e) {
                if (this.handler != null) {
                    handler.post(new NotifyCopyFailedRunnable(this, handler));
                }
                dest.delete();
                requestStop();
                succ = false;
                try {
                    if (os != null) {
                        os.flush();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ignored) {
                }
                if (succ) {
                    return 0;
                }
                return -1;
            } catch (Throwable th) {
                try {
                    if (os != null) {
                        os.flush();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ignored) {
                }
                throw th;
            }
        } else if (!source.isDirectory() || !destDir.isDirectory() || !destDir.canWrite()) {
            if (destDir.canWrite()) {
                return 0;
            }
            return -1;
        } else {
            // list() can return null, for example on an I/O error, and that case is treated as an
            // empty folder.
            String[] children = source.list();
            // The folder name is appended unchanged, without the character replacement that
            // buildTargetName applies to file names.
            String destDirName = targetDir + sourcePath.substring(sourcePath.lastIndexOf("/"), sourcePath.length());
            int count = children != null ? children.length : 0;
            File destDirFile = new File(destDirName);
            // An existing destination folder is reused and not counted. A new one is counted and
            // reported before mkdir, and a failed mkdir returns -1.
            if (!destDirFile.exists()) {
                this.processedCount++;
                if (this.handler != null && this.view.app.isDirty()) {
                    postIfAttached(new ReportDirCreatedRunnable(this, destDirFile));
                }
                if (!new File(destDirName).mkdir()) {
                    return -1;
                }
            }
            int index = 0;
            // Children are copied depth-first into the destination folder; their results are
            // ignored, and only a stop ends the loop early with -1.
            while (index < count) {
                if (this.stopped) {
                    return -1;
                }
                copyPath(sourcePath + "/" + children[index], destDirName, handler);
                index++;
            }
            // File.delete() on a directory succeeds only if it is empty, so the source folder goes
            // away only when every child was moved out.
            if (this.view.clipboardIsCut) {
                source.delete();
            }
            return 0;
        }
    }

    /**
     * Sets only the stop flag and keeps the handler, so the stop is still reported; cancel() also
     * detaches the handler.
     */
    public void requestStop() {
        this.stopped = true;
    }

    public void setCheckDuplicates(boolean value) {
        this.checkDuplicates = value;
    }

    /**
     * Stops and detaches in one step: with handler null, the guarded posts in copyPath and run()
     * are skipped.
     */
    public void cancel() {
        this.stopped = true;
        this.handler = null;
    }

    public void setPaused(boolean state) {
        this.paused = state;
    }

    public void setSkipCurrent(boolean value) {
        this.skipCurrent = value;
    }

    /**
     * Reads the volatile field once into a local, so a concurrent cancel() between the null check
     * and post() can't cause a NullPointerException.
     */
    private void postIfAttached(Runnable r) {
        Handler h = this.handler;
        if (h != null) {
            h.post(r);
        }
    }

    /**
     * Handles items in list order. Each pass of the outer loop checks one item, then waits in the
     * inner loop until it is unpaused, stopped or handled once. Early returns for invalid items
     * end the run without the all-done message; a normal end posts it with processedCount.
     */
    public void run() {
        // Counters and the cached list of created items are reset, so each run reports only its
        // own results.
        this.bytesCopied = 0;
        this.processedCount = 0;
        this.view.cachedItems.clear();
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            FileItem adapter = (FileItem) iterator.next();
            if (!this.stopped) {
                // A vanished source ends the whole run and, for a move, drops cut mode.
                if (!adapter.getFile().exists()) {
                    if (this.view.clipboardIsCut) {
                        this.view.clipboardIsCut = false;
                    }
                    if (this.handler != null) {
                        postIfAttached(new NotifyStoppedRunnable(this));
                    }
                    return;
                } else if ((this.view.app.getSearchEngine().getCurrentPath() + "/").startsWith(adapter.getFile().getAbsolutePath() + "/")) {
                    if (this.view.clipboardIsCut) {
                        this.view.clipboardIsCut = false;
                    }
                    if (this.handler != null) {
                        postIfAttached(new NotifyNotFoundRunnable(this));
                    }
                    return;
                } else if (this.view.clipboardIsCut && new StringBuilder(String.valueOf(this.view.app.getSearchEngine().getCurrentPath())).append("/").append(adapter.getName()).toString().equals(adapter.getFile().getAbsolutePath())) {
                    this.view.clipboardIsCut = false;
                    if (this.handler != null) {
                        postIfAttached(new NotifySameDirRunnable(this));
                    }
                    return;
                } else {
                    // Posting the duplicate notice and pausing makes the inner loop wait for
                    // setPaused(false); a setSkipCurrent(true) before that leaves the item out.
                    if (this.checkDuplicates) {
                        String[] files = new File(this.view.app.getSearchEngine().getCurrentPath()).list();
                        if (files != null) {
                            for (String name : files) {
                                if (name.equals(adapter.getFile().getName())) {
                                    if (this.handler != null) {
                                        postIfAttached(new NotifyDuplicateRunnable(this, adapter));
                                    }
                                    setPaused(true);
                                }
                            }
                        }
                    }
                    // Paths flagged by Global.hasSpecialCodePoint end the whole run, not just this
                    // item.
                    if (Global.hasSpecialCodePoint(adapter.getFile().getAbsolutePath())) {
                        if (this.handler != null) {
                            postIfAttached(new NotifyExcludedRunnable(this));
                        }
                        return;
                    }
                    // Wait while paused, then handle the item once
                    while (!this.stopped) {
                        if (this.paused) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // Checked only after the pause ends, so a skip requested during a
                        // duplicate prompt takes effect on resume.
                        if (this.skipCurrent) {
                            this.skipCurrent = false;
                            this.view.cutItems.remove(adapter);
                            this.view.copyPaths.remove(adapter.getFile().getAbsolutePath());
                            // The skipped item's size is added as if it were copied, so the
                            // progress percentage keeps advancing.
                            this.bytesCopied += this.view.app.getSearchEngine().getFolderSize(adapter.getFile().getAbsolutePath());
                        } else if (copyPath(adapter.getFile().getAbsolutePath(), this.view.app.getSearchEngine().getCurrentPath(), this.handler) >= 0) {
                            if (this.view.app != null) {
                                // Rebuilds the destination path with buildTargetName and records
                                // it in cachedItems before reporting it.
                                String file = adapter.getFile().getAbsolutePath();
                                String name = buildTargetName(file, this.view.app.getSearchEngine().getCurrentPath());
                                String destFile = this.view.app.getSearchEngine().getCurrentPath() + name;
                                FileItem recent = new FileItem(new File(destFile));
                                this.view.cachedItems.add(recent);
                                if (this.handler != null) {
                                    postIfAttached(new ReportFileAddedRunnable(this, recent));
                                }
                            } else {
                                this.aborted = true;
                            }
                        } else if (this.view.app == null || this.stopped) {
                            this.aborted = true;
                            // A stopped directory copy leaves the folder and any children already
                            // copied in place, so it is still reported as added; a stopped file
                            // copy has already deleted its partial output.
                            if (this.stopped && adapter.isDirectory()) {
                                String file = adapter.getFile().getAbsolutePath();
                                String name = buildTargetName(file, this.view.app.getSearchEngine().getCurrentPath());
                                String destFile = this.view.app.getSearchEngine().getCurrentPath() + name;
                                FileItem recent = new FileItem(new File(destFile));
                                this.view.cachedItems.add(recent);
                                if (this.handler != null) {
                                    postIfAttached(new ReportFileAddedOnStopRunnable(this, recent));
                                }
                            }
                        }
                        // The inner loop body handles the item at most once; the loop repeats only
                        // while paused.
                        break;
                    }
                    if (this.aborted) {
                        break;
                    }
                    // A stop that didn't abort, such as one arriving after the item finished, is
                    // consumed here and ends the run; the all-done message follows.
                    if (this.stopped) {
                        this.stopped = false;
                        break;
                    }
                }
            } else {
                // A stop seen before an item starts clears the flag and ends the loop; aborted
                // stays false, so the all-done message is still posted.
                this.stopped = false;
                break;
            }
        }
        // Only a run that wasn't aborted posts all-done; an aborted run resets the flag instead.
        if (!this.aborted) {
            if (this.handler != null) {
                postIfAttached(new NotifyAllDoneRunnable(this));
            }
        } else {
            this.aborted = false;
        }
    }
}
