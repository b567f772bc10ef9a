/*
 * Dialog button handler that only clears the helper's deleteDialog reference; it does not call
 * dismiss itself.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    DismissDialogListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.deleteDialog = null;
    }
}
