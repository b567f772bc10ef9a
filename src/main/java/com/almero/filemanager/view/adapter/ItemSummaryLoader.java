/*
 * Owns the background summary work for one adapter. start cancels any running SummaryThread and
 * launches a new one over the given list, and stop raises the shared host cancel flag and cancels
 * the worker. The worker and its ProgressThread write into counts and post to handler, whose
 * UpdateHandler redraws the adapter. updatesPaused is static, so pausing silences redraw requests
 * from every loader at once.
 */
package com.almero.filemanager.view.adapter;

import android.os.Handler;

import com.almero.filemanager.Global;
import com.almero.filemanager.mtphost.MtpHostBrowser;

import java.util.List;

public class ItemSummaryLoader {
    private SummaryThread worker;
    BaseFileAdapter adapter = null;
    // Running totals: [0] folders, [1] files, [2] bytes.
    long[] counts;
    final String filesLabel;
    final String foldersLabel;
    /**
     * Uses the constructing thread's Looper, so redraws run on that thread.
     */
    final Handler handler = new UpdateHandler(this);
    final Global global;
    static boolean updatesPaused;

    public ItemSummaryLoader(Global global, BaseFileAdapter adapter, String filesLabel, String foldersLabel) {
        super();
        this.global = global;
        this.adapter = adapter;
        this.filesLabel = filesLabel;
        this.foldersLabel = foldersLabel;
        counts = new long[3];
    }

    public void stop() {
        MtpHostBrowser.setCancelled(true);
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    public void start(List list) {
        // Only one worker is referenced at a time. The old one is merely flagged and may still be
        // finishing while the new one starts.
        stop();
        worker = new SummaryThread(this, list);
        worker.start();
    }

    public static void setUpdatesPaused(boolean updatesPaused) {
        ItemSummaryLoader.updatesPaused = updatesPaused;
    }
}
