/*
 * Walks a snapshot of the adapter's items and, for each item with no summary yet, stores a text
 * summary in its thumb path and a formatted date in its virtual path. Local folders are counted by
 * a recursive walk and remote ones by the host's fillSize. Both write into the loader's shared
 * counts while a ProgressThread shows partial results. Redraws are posted through the loader's
 * handler in batches, and cancel stops the walk and the progress thread.
 */
package com.almero.filemanager.view.adapter;

import android.text.format.DateFormat;

import com.almero.filemanager.CapacityView;
import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SummaryThread extends Thread implements Runnable {
    /**
     * Copied at construction so later changes to the adapter's list do not affect the walk; the
     * FileItem objects themselves are shared.
     */
    private final List items = new ArrayList();
    private volatile boolean cancelled = false;
    ProgressThread progressThread = null;

    final ItemSummaryLoader owner;

    public SummaryThread(ItemSummaryLoader owner, List list) {
        super();
        this.owner = owner;
        for (int i = 0; i < list.size(); i++) {
            items.add((FileItem) list.get(i));
        }
    }

    /**
     * Virtual items, and items with neither File nor object info, are not counted. A directory
     * then reads as zero files and is marked empty, and a file shows a size of zero.
     */
    private String computeSummary(FileItem item) {
        int folderCount = 0;
        int fileCount = 0;
        long byteCount = 0;

        String summary = "";
        if (!item.isVirtual()) {
            if (item.getFile() != null) {
                if (item.isDirectory()) {
                    // Counts are reset before the progress thread starts, so it never shows the
                    // previous item's totals.
                    owner.counts[0] = 0;
                    owner.counts[1] = 0;
                    owner.counts[2] = 0;
                    progressThread = new ProgressThread(owner, this, item);
                    progressThread.start();
                    countFiles(item.getFile());
                    folderCount += owner.counts[0];
                    fileCount += owner.counts[1];
                    item.setVirtualPath(owner.global.getSearchEngine().formatDate(item.getFile()));
                    progressThread.requestStop();
                    progressThread = null;
                } else if (item.isRegularFile()) {
                    // Plain files take their size from File.length and leave the shared counts
                    // untouched.
                    byteCount += item.getFile().length();
                    item.setVirtualPath(owner.global.getSearchEngine().formatDate(item.getFile()));
                }
            } else if (item.getObjectInfo() != null) {
                item.setVirtualPath(DateFormat.getDateFormat(owner.global).format(item.getDateModified()));
                owner.counts[0] = 0;
                owner.counts[1] = 0;
                owner.counts[2] = 0;
                progressThread = new ProgressThread(owner, this, item);
                progressThread.start();
                // fillSize returns folder, file and byte totals, and its folder total is reduced
                // by one, matching the progress display.
                long[] counts = owner.global.getMtpHost().fillSize(item, owner.counts);
                folderCount += counts[0];
                folderCount -= 1;
                fileCount += counts[1];
                byteCount += counts[2];
                progressThread.requestStop();
                progressThread = null;
            }
        }

        if (item.isDirectory()) {
            // fileCount is never negative here, so every directory summary starts with the file
            // count. The folder part is added only when non-zero; 4 files and 0 folders gives just
            // the file part.
            if (fileCount >= 0) {
                summary += fileCount + " " + owner.filesLabel;
            }
            if (folderCount > 0) {
                summary += ", " + folderCount + " " + owner.foldersLabel;
            }

            // Mark the folder empty when it holds no files or folders.
            item.setEmptyFolder((fileCount == 0) && (folderCount == 0) ? true : false);
        } else {
            // Remote files use the compact size format, and local files the full one.
            if (item.getObjectInfo() != null) {
                summary = CapacityView.formatSizeCompact(byteCount);
            } else {
                summary = CapacityView.formatSize(byteCount);
            }
        }
        return summary;
    }

    /**
     * Walks depth-first, adding readable files to counts[1] and readable subfolders to counts[0],
     * each folder counted after its contents. Hidden entries are skipped unless the hidden-files
     * setting is on. A null listing adds nothing, and a cancel ends the loop at every level as the
     * recursion unwinds.
     */
    private void countFiles(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            int length = files.length;
            for (int i = 0; i < length; i++) {
                if (cancelled) {
                    break;
                }
                if (!files[i].isHidden() || owner.global.getAppSettings().isHidden()) {
                    if (files[i].isFile() && files[i].canRead()){
                        owner.counts[1]++;
                    } else if (files[i].isDirectory() && files[i].canRead()) {
                        countFiles(files[i]);
                        owner.counts[0]++;
                    }
                }
            }
        }
    }

    /**
     * Sets the flag polled by run and countFiles, and stops any running progress thread.
     */
    public void cancel() {
        cancelled = true;
        if (progressThread != null) {
            progressThread.requestStop();
        }
    }

    @Override
    public void run() {
        // Clears the shared host cancel flag that ItemSummaryLoader.stop raised, so this run's
        // remote counts can proceed.
        MtpHostBrowser.setCancelled(false);
        int size = items.size();
        for (int i = 0; (i < size) && !cancelled; i++) {
            owner.counts[0] = 0;
            owner.counts[1] = 0;
            owner.counts[2] = 0;
            FileItem item = (FileItem) items.get(i);
            // A non-null thumb path means the item was already summarised, so restarts skip it.
            if ((item != null) && (item.getThumbPath() == null)) {
                String summary = computeSummary(item);
                // A cancelled count may be partial, so it is dropped and the thumb path stays null
                // for the next run.
                if (cancelled) {
                    break;
                }
                item.setThumbPath(summary);
                // Redraws after every fifth item and after each of the last four; with 12 items
                // that is after positions 0, 5, 8, 9, 10 and 11.
                if (((i + 5) > size) || (i % 5) == 0) {
                    if (!ItemSummaryLoader.updatesPaused) {
                        if (!cancelled) {
                            owner.handler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }
        MtpHostBrowser.setCancelled(false);
    }
}
