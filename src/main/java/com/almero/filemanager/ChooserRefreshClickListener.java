package com.almero.filemanager;

import android.view.View;

/**
 * Click listener that clears all selections.
 * */
class ChooserRefreshClickListener implements View.OnClickListener {
    final MultiFileChooser chooser;

    ChooserRefreshClickListener(MultiFileChooser filechooser) {
        // Holds the chooser whose selections are cleared; the clicked view itself is ignored.
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Clear any selections if any.
        chooser.clearAllSelections();
    }
}
