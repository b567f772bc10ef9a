/*
 * Dialog button listener whose onClick ignores both the dialog and the button index, for buttons
 * that need a listener but no action.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 * */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MultiFileChooser chooser;

    EmptyDialogClickListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
