/*
 * Handles the progress dialog's cancel button by asking each operation the helper may be running
 * to stop. The four flag-based tasks are only flagged. They leave their loops at their next
 * per-item check, so the item in progress still finishes. The two worker-backed tasks are
 * cancelled at once, and their fields are cleared.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    CancelClickListener2(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onClick(DialogInterface dlg, int button) {
        // Each field is tested for null because only the operation actually running is set; the
        // others are skipped.
        if (this.owner.deleteTask != null) {
            this.owner.deleteTask.cancelRequested = true;
        }
        if (this.owner.pasteTask != null) {
            this.owner.pasteTask.cancelRequested = true;
        }
        if (this.owner.zipTask != null) {
            this.owner.zipTask.stopRequested = true;
        }
        if (this.owner.extractTask != null) {
            this.owner.extractTask.cancelRequested = true;
        }
        if (this.owner.activeTask != null) {
            this.owner.activeTask.worker.cancel();
            this.owner.activeTask = null;
        }
        if (this.owner.pendingTask != null) {
            this.owner.pendingTask.worker.cancel();
            this.owner.pendingTask = null;
        }
    }
}
