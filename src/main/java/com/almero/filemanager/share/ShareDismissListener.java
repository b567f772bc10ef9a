/*
 * Clears ShareHelper's static shareDialog reference whenever the attached dialog is dismissed.
 */
package com.almero.filemanager.share;

import android.content.DialogInterface;

class ShareDismissListener implements DialogInterface.OnDismissListener {
    public void onDismiss(DialogInterface dialog) {
        ShareHelper.shareDialog = null;
    }
}
