/*
 * A dialog click listener that ignores every click; it holds the helper reference but never reads
 * it.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ContentManageHelper owner;

    NoOpClickListener(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void onClick(DialogInterface dlg, int button) {
    }
}
