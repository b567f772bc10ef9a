/*
 * Positive button of the delete confirmation: starts a delete task chosen by MTP storage mode,
 * stores it on the helper, and clears the helper's deleteDialog reference.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    DeleteConfirmListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Storage mode runs DeleteFilesSimpleTask kept in extractTask; otherwise DeleteFilesTask
        // runs, kept in pasteTask.
        if(owner.app.getMtpHost().isStorageMode()) {
            owner.extractTask = new DeleteFilesSimpleTask(owner);
            owner.extractTask.execute(new Void[0]);
        } else {
            owner.pasteTask = new DeleteFilesTask(owner);
            owner.pasteTask.execute(new Void[0]);
        }
        owner.deleteDialog = null;
    }
}
