/*
 * Toggles the checked state of the list's selected row in the chooser's checkedStates map, then
 * refreshes the list adapter so the row redraws with its new check box state.
 */
package com.almero.filemanager;

import android.view.KeyEvent;
import android.view.View;

/**
 * Toggle the check box selection state when the user presses the 'Enter' key or
 * the center D-Pad key.
 * */
class CheckToggleKeyListener implements View.OnKeyListener {
    final MultiFileChooser chooser;

    CheckToggleKeyListener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is acted on only at release and the center D-Pad key only at press, so each key
        // flips the row at one point of its press rather than at both.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                boolean checkState = chooser.checkedStates.get(chooser.listView
                        .getSelectedItemPosition());
                chooser.checkedStates.put(chooser.listView.getSelectedItemPosition(),
                        checkState ? false : true);
                chooser.listAdapter.notifyDataSetChanged();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                boolean checkState = chooser.checkedStates.get(chooser.listView
                        .getSelectedItemPosition());
                chooser.checkedStates.put(chooser.listView.getSelectedItemPosition(),
                        checkState ? false : true);
                chooser.listAdapter.notifyDataSetChanged();
            }
        } 
        // Returns false even after a toggle, so the key event still goes on to the view's own key
        // handling.
        return false;
    }

}
