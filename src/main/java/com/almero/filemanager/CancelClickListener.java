/*
 * Cancel button of the new-folder dialog: dismisses it and clears the helper's reference, so later
 * code sees no open dialog.
 */
package com.almero.filemanager;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
    final ContentManageHelper owner;

    CancelClickListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(View view) {
        owner.newFolderDialog.dismiss();
        owner.newFolderDialog = null;
    }
}
