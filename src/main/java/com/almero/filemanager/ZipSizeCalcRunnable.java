/*
 * Runs off the UI thread. It counts the first selected archive's entries, sums their sizes and
 * stores both on the pending task when one exists. It records code 4 on success, 2 on a
 * ZipException or 1 on another I/O error. It then posts the code back through taskHolder.
 */
package com.almero.filemanager;

import a.a.a.a.a.a.ah;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import com.almero.filemanager.search.engine.FileItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipException;

class ZipSizeCalcRunnable implements Runnable {
    final DeleteConfirmClickListener parent;

    ZipSizeCalcRunnable(DeleteConfirmClickListener parent) {
        this.parent = parent;
    }

    public void run() {
        // Cleared first, so the code read later reflects only this run.
        this.parent.owner.operationType = 0;
        // ZipException is caught before IOException, its superclass, so a damaged archive yields 2
        // rather than 1.
        try {
            int j = 0;
            long zipTotalCount = 0;
            @SuppressWarnings("rawtypes")
            Enumeration localEnumeration;
            localEnumeration = new ah(((FileItem) this.parent.owner.selectedItems.get(0)).getFile()).getEntries();
            // For example, entries of 10, 20 and 30 bytes give j = 3 and a total of 60.
            while (localEnumeration.hasMoreElements()) {
                j++;
                zipTotalCount += ((ZipArchiveEntry) localEnumeration.nextElement()).getSize();
            }
            if (this.parent.owner.pendingTask != null) {
                this.parent.owner.pendingTask.setTotal(j);
                this.parent.owner.pendingTask.updateBytes(zipTotalCount);
            }
            this.parent.owner.operationType = 4;
        } catch (ZipException ze) {
            ze.printStackTrace();
            this.parent.owner.operationType = 2;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            this.parent.owner.operationType = 1;
        }
        this.parent.owner.taskHolder.post(new ZipSizeResultPoster(this));
    }
}
