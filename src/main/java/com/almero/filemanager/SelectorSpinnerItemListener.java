/*
 * Handles a choice from the list selection mode's hidden title spinner: deselect-all finishes the
 * action mode, select-all checks every list position, and any other entry does nothing. It first
 * undoes the title click's setup by turning FileItemWorker quiet mode off and resuming
 * ItemSummaryLoader updates.
 */
package com.almero.filemanager;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

import com.almero.filemanager.view.adapter.ItemSummaryLoader;

class SelectorSpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final SelectorMultiSelectCallback owner;
    private final ActionMode actionMode;

    SelectorSpinnerItemListener(final SelectorMultiSelectCallback owner, final ActionMode actionMode) {
        this.owner = owner;
        this.actionMode = actionMode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FileItemWorker.setQuiet(false);
        ItemSummaryLoader.setUpdatesPaused(false);

        // Skips positions beyond the current entries, since the title click may have cut the list
        // to one entry.
        if (this.owner.spinnerItems.size() > position) {
            if (((String) this.owner.spinnerItems.get(position)).equals(this.owner.mainView.getString(R.string.deselect_all))) {
                this.actionMode.finish();
            } else {
                if (!((String) this.owner.spinnerItems.get(position)).equals(this.owner.mainView.getString(R.string.select_all))) {
                    return;
                }

                // Both lists are emptied so that each setItemChecked call rebuilds them in
                // position order through SelectorMultiSelectCallback.onItemCheckedStateChanged.
                // lastItemFlag is true only for the final index, so with 5 items only the call for
                // index 4 updates the title.
                this.owner.mainView.selectedItems.clear();
                this.owner.mainView.collectedItems.clear();
                this.owner.selectingAll = true;

                for (int i = 0; i < this.owner.mainView.getCurrentList().size(); ++i) {
                    if (i == this.owner.mainView.getCurrentList().size() - 1) {
                        this.owner.lastItemFlag = true;
                    } else {
                        this.owner.lastItemFlag = false;
                    }

                    this.owner.mainView.listView.setItemChecked(i, true);
                }

                this.owner.selectingAll = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
