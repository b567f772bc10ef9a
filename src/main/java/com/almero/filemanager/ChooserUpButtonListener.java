/*
 * On click, hands control to the chooser's finishSelection; its only state is the chooser
 * reference given to the constructor.
 */
package com.almero.filemanager;

import android.view.View;

/**
 * Click listener that finishes the selection.
 * */
class ChooserUpButtonListener implements View.OnClickListener {
    final MultiFileChooser chooser;

    ChooserUpButtonListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        chooser.finishSelection();
    }
}
