/*
 * Runs alongside SummaryThread for a single item. Each pass reads the shared counts, writes a
 * provisional summary into the item's thumb path and posts a redraw unless updates are paused.
 * requestStop only clears the flag, so the loop notices it after its current sleep.
 */
package com.almero.filemanager.view.adapter;

import com.almero.filemanager.CapacityView;
import com.almero.filemanager.search.engine.FileItem;

// Publishes the partial counts every half second while a summary is being computed.
class ProgressThread extends Thread implements Runnable {

    final ItemSummaryLoader owner;
    private volatile boolean running;
    private SummaryThread summaryThread;
    private FileItem item;

    public ProgressThread(ItemSummaryLoader owner, SummaryThread summaryThread, FileItem item) {
        super();
        this.owner = owner;
        running = true;
        this.summaryThread = summaryThread;
        this.item = item;
    }

    public void requestStop() {
        running = false;
    }

    @Override
    public void run() {
        // Thread.run with no Runnable target does nothing.
        super.run();
        int folderCount = 0;
        int fileCount = 0;
        long byteCount = 0;
        String summary = "";

        while (running) {
            // One is subtracted from the folder total, so counts {3, 10, 0} read as 10 files and 2
            // folders with the resource labels. A single folder is not mentioned.
            folderCount = (int) owner.counts[0] - 1;
            fileCount = (int) (owner.counts[1]);
            byteCount = owner.counts[2];
            if (item.isDirectory()) {
                if (fileCount >= 0) {
                    summary = fileCount + " " + owner.filesLabel;
                }
                if (folderCount > 0) {
                    summary += ", " + folderCount + " " + owner.foldersLabel;
                }
            } else {
                summary = CapacityView.formatSize(byteCount);
            }
            item.setThumbPath(summary);

            if (summaryThread != null && running) {
                if (!ItemSummaryLoader.updatesPaused) {
                    if (summaryThread != null) {
                        owner.handler.sendEmptyMessage(0);
                    }
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
