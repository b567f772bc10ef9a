/*
 * Lets a row checkbox in a selectable file list be toggled from the keyboard. On key release,
 * Enter or D-pad center flips the adapter's stored checked state for a fixed position. Because
 * setItemChecked is called with its notify flag on, the adapter's selection listener is told as
 * well.
 */
package com.almero.filemanager.view.adapter;

import android.view.KeyEvent;
import android.view.View;

class CheckBoxKeyListener implements View.OnKeyListener {

    final SelectableFileAdapter adapter;
    /**
     * The row position is fixed at construction; SelectableFileAdapter builds a new listener on
     * every getView, so the position follows the row's current binding.
     */
    private final int position;

    CheckBoxKeyListener(SelectableFileAdapter SelectableFileAdapter, int position) {
        this.adapter = SelectableFileAdapter;
        this.position = position;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Enter shows pressed feedback on key down, toggles on key up, and is consumed either way.
        // D-pad center toggles on key up but returns false, so the event keeps propagating.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int currentPosition = position;
                adapter.setItemChecked(currentPosition, !adapter.isChecked(currentPosition), true);
                v.setPressed(false);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                v.setPressed(true);
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if(event.getAction()==KeyEvent.ACTION_UP) {
                int currentPosition = position;
                adapter.setItemChecked(currentPosition, !adapter.isChecked(currentPosition), true);
            }
        }
        return ret;
    }
}
