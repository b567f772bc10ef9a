package com.almero.filemanager;

import android.view.View;

import com.almero.filemanager.view.adapter.ItemSummaryLoader;

/**
 * Title tap handler for the list variant. The drop-down opens only when scrollDelegate.isDragging()
 * returns false and mainView is not busy.
 */
class SelectorTitleClickListener implements View.OnClickListener {
    final SelectorMultiSelectCallback owner;

    SelectorTitleClickListener(final SelectorMultiSelectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A true result from isDragging() consumes the tap, and no entries are changed.
        if (!this.owner.mainView.scrollDelegate.isDragging()) {
            if (!this.owner.mainView.scrolling) {
                if (this.owner.mainView.getCurrentList().size() > this.owner.mainView.selectedItems.size()) {
                    this.owner.spinnerItems.clear();
                    this.owner.spinnerItems.add(this.owner.mainView.getString(R.string.select_all));
                } else if (this.owner.mainView.getCurrentList().size() == this.owner.mainView.selectedItems.size()) {
                    this.owner.spinnerItems.clear();
                    this.owner.spinnerItems.add(this.owner.mainView.getString(R.string.deselect_all));
                }

                // Both flags are cleared again in SelectorSpinnerItemListener.onItemSelected.
                FileItemWorker.setQuiet(true);
                ItemSummaryLoader.setUpdatesPaused(true);
                this.owner.spinner.performClick();
            }
        }
    }
}
