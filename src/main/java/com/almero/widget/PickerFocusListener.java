/*
 * Gaining focus selects all of the picker's input text. Losing focus collapses the selection to
 * the start and passes the view to validateInput.
 */
package com.almero.widget;

import android.view.View;

class PickerFocusListener implements android.view.View.OnFocusChangeListener
{
    final NumberPicker picker;
    PickerFocusListener(NumberPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus) {
            picker.editText.selectAll();
        } else {
            picker.editText.setSelection(0, 0);
            picker.validateInput(v);
        }
    }
}
