/*
 * Closes the zip-name dialog and clears the helper's zipDialog field, so the helper keeps no
 * reference to a dismissed dialog.
 */
package com.almero.filemanager;

import android.view.View;

class CloseZipDialogListener implements View.OnClickListener {
    final ContentManageHelper owner;

    CloseZipDialogListener(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onClick(View view) {
        this.owner.zipDialog.dismiss();
        this.owner.zipDialog = null;
    }
}
