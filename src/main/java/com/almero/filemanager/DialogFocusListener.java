/*
 * Forces the soft keyboard up when the watched field gains focus; losing focus changes nothing.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.view.View;

class DialogFocusListener implements View.OnFocusChangeListener {
    final ContentManageHelper owner;
    private final AlertDialog dialog;

    DialogFocusListener(ContentManageHelper contentmanagehelper, AlertDialog alertdialog) {
        this.owner = contentmanagehelper;
        this.dialog = alertdialog;
    }

    public void onFocusChange(View view, boolean flag) {
        if (flag) {
            // 5 is the platform's SOFT_INPUT_STATE_ALWAYS_VISIBLE.
            this.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
