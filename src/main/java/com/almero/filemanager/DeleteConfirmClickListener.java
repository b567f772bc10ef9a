/*
 * On confirmation, shows a waiting spinner and starts a background thread that totals the first
 * selected archive; the outcome reaches the helper's taskHolder as a message.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    DeleteConfirmClickListener(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onClick(DialogInterface dlg, int button) {
        // An open progress dialog is reused, so repeated clicks do not stack spinners.
        if (this.owner.progressDialog == null) {
            this.owner.progressDialog = ProgressDialog.show(this.owner.activity, "",
                    this.owner.activity.getString(R.string.waiting), true);
        }
        new Thread(new ZipSizeCalcRunnable(this)).start();
    }
}
