/*
 * Opens the grid selection title's drop-down. It offers select-all when fewer items are selected
 * than listed, and deselect-all when the counts are equal; if more are selected than listed, the
 * previous entries stay. Taps made while mainView is scrolling are ignored. Before opening, it
 * quiets FileItemWorker and pauses ItemSummaryLoader updates.
 */
package com.almero.filemanager;

import android.view.View;

import com.almero.filemanager.view.adapter.ItemSummaryLoader;

class SelectTitleClickListener implements View.OnClickListener {
    final MultiSelectCallback owner;

    SelectTitleClickListener(final MultiSelectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!this.owner.mainView.scrolling) {
            if (this.owner.mainView.getCurrentList().size() > this.owner.mainView.selectedItems.size()) {
                this.owner.spinnerItems.clear();
                this.owner.spinnerItems.add(this.owner.mainView.getString(R.string.select_all));
            } else if (this.owner.mainView.getCurrentList().size() == this.owner.mainView.selectedItems.size()) {
                this.owner.spinnerItems.clear();
                this.owner.spinnerItems.add(this.owner.mainView.getString(R.string.deselect_all));
            }

            FileItemWorker.setQuiet(true);
            ItemSummaryLoader.setUpdatesPaused(true);
            this.owner.spinner.performClick();
        }
    }
}
