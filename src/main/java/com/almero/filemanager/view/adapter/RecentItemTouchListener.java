/*
 * Attached by RecentFileAdapter to header rows. On each touch-down, while RecentView.instanceState
 * is 0, it sets the RecentView's choice mode value to 0. It returns false, so the row's normal
 * touch handling still runs.
 */
package com.almero.filemanager.view.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.almero.filemanager.RecentView;

class RecentItemTouchListener implements View.OnTouchListener {

    final RecentFileAdapter adapter;

    RecentItemTouchListener(RecentFileAdapter recentFileAdapter) {
        this.adapter = recentFileAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (RecentView.instanceState == 0) {
                adapter.recentView.setChoiceModeValue(0);
            }
        }
        return false;
    }
}
