/*
 * Cancel button of the rename dialog: dismisses it and clears the helper's reference, so later
 * code sees no open dialog.
 */
package com.almero.filemanager;

import android.view.View;

class CloseDialogClickListener implements android.view.View.OnClickListener {
    final ContentManageHelper owner;

    CloseDialogClickListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(View view) {
        owner.renameDialog.dismiss();
        owner.renameDialog = null;
    }
}
