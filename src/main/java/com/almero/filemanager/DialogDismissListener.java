/*
 * Stops running operations whenever the progress dialog is dismissed, whatever dismissed it, using
 * the same steps as the cancel button. Flag-based tasks stop at their next item check, and the two
 * worker tasks are cancelled and released.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ContentManageHelper owner;

    DialogDismissListener(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onDismiss(DialogInterface dlg) {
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
        // Clearing the field after the cancel keeps a later dismissal from cancelling the same
        // worker again.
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
