/*
 * Dialog button listener whose click does nothing, so choosing it only closes the dialog.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class IgnoreClickListener implements android.content.DialogInterface.OnClickListener {

    final DialogHandler handler;

    IgnoreClickListener(DialogHandler dialoghandler) {
        handler = dialoghandler;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
