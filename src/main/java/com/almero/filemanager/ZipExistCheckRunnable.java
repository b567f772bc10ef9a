/*
 * Runs off the UI thread. It checks whether extracting the selected archives would overwrite
 * anything under owner.targetFile, then totals the first selected archive for the pending task.
 * The outcome goes into owner.operationType and busy, which are shared with the helper. The code
 * is then handed to taskHolder as a message.
 */
package com.almero.filemanager;

import a.a.a.a.a.a.ah;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.zip.ZipBrowser;
import com.almero.filemanager.zip.ZipItem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipException;

class ZipExistCheckRunnable implements Runnable {
    final ContentManageHelper owner;

    ZipExistCheckRunnable(ContentManageHelper owner) {
        this.owner = owner;
    }

    public void run() {
        // operationType: 1 I/O error, 2 invalid archive, 3 entries already exist at the target, 4 ready
        this.owner.operationType = 0;
        // Both shared fields are reset before the scan, so nothing left from an earlier run is
        // reported.
        this.owner.busy = false;
        // ZipException is caught ahead of IOException, its superclass, so an unreadable archive
        // gets code 2 and other I/O errors get 1.
        try {
            int j;
            int i = 0;
            for (i = 0; i < this.owner.selectedItems.size(); i++) {
                List<ZipItem> zipList = new ZipBrowser(ContentManageHelper.app, new File(((FileItem) this.owner.selectedItems.get(i)).getFile().toString())).resetToRoot();
                for (j = 0; j < zipList.size(); j++) {
                    // If targetFile becomes null mid-scan, the run ends without posting any
                    // message.
                    if (this.owner.targetFile == null) {
                        return;
                    }
                    // Each entry path is resolved under the target: target /sdcard/out and entry
                    // docs/a.txt give /sdcard/out/docs/a.txt.
                    File chkTargetFile = new File(this.owner.targetFile + "/" + ((ZipItem) zipList.get(j)).getPath());
                    if (chkTargetFile.exists()) {
                        this.owner.busy = true;
                        break;
                    }
                }
                // One clash is enough; the inner break and this one together end both loops.
                if (this.owner.busy) {
                    break;
                }
            }
            if (this.owner.busy) {
                this.owner.operationType = 3;
            } else {
                j = 0;
                long zipTotalCount = 0;
                @SuppressWarnings("rawtypes")
                Enumeration localEnumeration;
                // Totals come from the first selected item alone: three entries of 100, 200 and 50
                // bytes give a count of 3 and 350 bytes.
                localEnumeration = new ah(((FileItem) this.owner.selectedItems.get(0)).getFile()).getEntries();
                while (localEnumeration.hasMoreElements()) {
                    j++;
                    zipTotalCount += ((ZipArchiveEntry) localEnumeration.nextElement()).getSize();
                }
                // Skipped when no pending task exists; the code still becomes 4.
                if (this.owner.pendingTask != null) {
                    this.owner.pendingTask.setTotal(j);
                    this.owner.pendingTask.updateBytes(zipTotalCount);
                }
                this.owner.operationType = 4;
            }
        } catch (ZipException ze) {
            ze.printStackTrace();
            this.owner.operationType = 2;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            this.owner.operationType = 1;
        }
        // Posting to taskHolder moves message creation onto the handler's own thread.
        this.owner.taskHolder.post(new ZipExistResultPoster(this));
    }
}
