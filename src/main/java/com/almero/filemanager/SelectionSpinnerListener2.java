/*
 * Handles picks from the selection spinner. The deselect_all entry ends the action mode, and the
 * select_all entry rebuilds recentList with every item. After any pick with a valid position, it
 * pads spinnerItems and selects the first dummy entry.
 */
package com.almero.filemanager;

import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

class SelectionSpinnerListener2 implements AdapterView.OnItemSelectedListener {
    private final ActionMode mode;
    final RecentMultiChoiceListener owner;
    
    SelectionSpinnerListener2(RecentMultiChoiceListener owner, ActionMode mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {

        // Positions past the end of spinnerItems are ignored.
        if (owner.recentView.spinnerItems.size() > position) {
            if (((String) owner.recentView.spinnerItems.get(position)).equals(owner.recentView.getString(
                    R.string.deselect_all))) {
                mode.finish();
            } else if (((String) owner.recentView.spinnerItems.get(position)).equals(owner.recentView.getString(
                    R.string.select_all))) {
                owner.recentView.recentList.clear();
                for (int i = 0; i < owner.recentView.fileItems.size(); i++) {
                    // Children of a virtual entry are checked and added here directly, with the
                    // counter updated by hand; ordinary rows go through setItemChecked, which lets
                    // onItemCheckedStateChanged add them and rebuild the spinner entries.
                    if (((FileItem) owner.recentView.fileItems.get(i)).isVirtual()) {
                        for (FileItem item : (List<FileItem>) ((FileItem) owner.recentView.fileItems.get(i)).getChildren()) {
                            item.setChecked(true);
                            if (owner.recentView.recentList.indexOf(item) < 0) {
                                owner.recentView.recentList.add(item);
                            }
                        }
                        owner.recentView.selectCounter.setText(String.format(
                                owner.recentView.getString(R.string.n_selected),
                                owner.recentView.recentList.size()));
                    } else {
                        owner.recentView.listView.setItemChecked(i, true);
                    }
                }
            }

            // Pads the list so the appended dummy sits at index 3 or later. A single select_all
            // entry becomes [select_all, dummy0, dummy1, dummy]. If onItemCheckedStateChanged has
            // already rebuilt it to four entries, a fifth dummy is added, and indexOf still finds
            // the first one at index 3.
            if (owner.recentView.spinnerItems.size() == 1) {
                owner.recentView.spinnerItems.add("dummy0");
                owner.recentView.spinnerItems.add("dummy1");
            } else if (owner.recentView.spinnerItems.size() == 2) {
                owner.recentView.spinnerItems.add("dummy0");
            }

            owner.recentView.spinnerItems.add("dummy");
            owner.recentView.spinner.setSelection(owner.recentView.spinnerItems.indexOf("dummy"));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
