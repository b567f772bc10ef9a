/*
 * Attached by RecentFileAdapter to file rows. On each touch-down, while RecentView.instanceState
 * is 0, it sets the RecentView's choice mode value to 3. It returns false, so normal touch
 * handling continues.
 */
package com.almero.filemanager.view.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.almero.filemanager.RecentView;

class RecentSelectTouchListener implements View.OnTouchListener {

    final RecentFileAdapter adapter;

    RecentSelectTouchListener(RecentFileAdapter recentFileAdapter) {
        this.adapter = recentFileAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (RecentView.instanceState == 0) {
                adapter.recentView.setChoiceModeValue(3);
            }
        }
        return false;
    }
}
