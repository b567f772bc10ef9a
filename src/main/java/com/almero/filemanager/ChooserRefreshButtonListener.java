/*
 * Click listener that drops every current selection by calling the chooser's clearAllSelections;
 * its only state is the chooser reference.
 */
package com.almero.filemanager;

import android.view.View;

/**
 * Click listener that clears all selections.
 * */
class ChooserRefreshButtonListener implements View.OnClickListener {
    final MultiFileChooser chooser;

    ChooserRefreshButtonListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        chooser.clearAllSelections();
    }
}
