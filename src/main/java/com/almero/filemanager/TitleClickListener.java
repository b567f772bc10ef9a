/*
 * When the selection title is tapped, loads the spinner with one entry, select_all while some
 * selectable items are unselected or deselect_all when all are, then opens it for
 * SelectionSpinnerListener2.
 */
package com.almero.filemanager;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final RecentMultiChoiceListener owner;
    
    TitleClickListener( RecentMultiChoiceListener owner ) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        
        // If recentList is larger than selectableCount, neither branch runs and the spinner opens
        // with its earlier entries.
        if (owner.recentView.selectableCount > owner.recentView.recentList.size()) {
            owner.recentView.spinnerItems.clear();
            owner.recentView.spinnerItems.add(owner.recentView.getString(R.string.select_all));
        } else if (owner.recentView.selectableCount == owner.recentView.recentList.size()) {
            owner.recentView.spinnerItems.clear();
            owner.recentView.spinnerItems.add(owner.recentView.getString(
                    R.string.deselect_all));
        }

        owner.recentView.spinner.performClick();
    }
}
