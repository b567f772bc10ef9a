/*
 * Dialog button handler whose click does nothing beyond the dialog's own button handling.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    NoOpDialogListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
