/*
 * Closes the extract dialog from its cancel view and clears the helper's reference, so the helper
 * holds no dialog that is already gone.
 */
package com.almero.filemanager;

import android.view.View;

class CloseRenameDialogListener implements View.OnClickListener {
    final ContentManageHelper owner;

    CloseRenameDialogListener(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onClick(View view) {
        this.owner.extractDialog.dismiss();
        this.owner.extractDialog = null;
    }
}
