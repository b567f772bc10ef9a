/*
 * Handles a choice from the grid selection mode's hidden title spinner: deselect-all ends the
 * action mode, select-all checks every grid position, and any other entry is ignored. First it
 * turns FileItemWorker quiet mode back off, which the title click had turned on.
 */
package com.almero.filemanager;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

class SelectSpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final MultiSelectCallback owner;
    private final ActionMode actionMode;

    SelectSpinnerItemListener(final MultiSelectCallback owner, final ActionMode actionMode) {
        this.owner = owner;
        this.actionMode = actionMode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FileItemWorker.setQuiet(false);

        // Guards against a position beyond the current entries, since the title click may have cut
        // the list to one entry.
        if (this.owner.spinnerItems.size() > position) {
            if (((String) this.owner.spinnerItems.get(position)).equals(this.owner.mainView.getString(R.string.deselect_all))) {
                this.actionMode.finish();
            } else {
                if (!((String) this.owner.spinnerItems.get(position)).equals(this.owner.mainView.getString(R.string.select_all))) {
                    return;
                }

                // selectedItems is emptied first because each setItemChecked call in the grid's
                // multi-choice mode reaches MultiSelectCallback.onItemCheckedStateChanged, which
                // adds the item back. selectingAll mutes the per-item click, and lastItemFlag lets
                // only the final position refresh the title.
                this.owner.mainView.selectedItems.clear();
                this.owner.selectingAll = true;

                for (int i = 0; i < this.owner.mainView.getCurrentList().size(); ++i) {
                    if (i == this.owner.mainView.getCurrentList().size() - 1) {
                        this.owner.lastItemFlag = true;
                    } else {
                        this.owner.lastItemFlag = false;
                    }

                    this.owner.mainView.gridView.setItemChecked(i, true);
                }

                this.owner.selectingAll = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
