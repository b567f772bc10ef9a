package com.almero.filemanager.dialog;

import android.view.View;

class PickerFocusListener implements android.view.View.OnFocusChangeListener
{
    final SkyWheelSortingNumberPicker picker;
    PickerFocusListener(SkyWheelSortingNumberPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Gaining focus selects all so typing replaces the value; losing it collapses the
        // selection to the start.
        if (hasFocus) {
            picker.inputText.selectAll();
        } else {
            picker.inputText.setSelection(0, 0);
            SkyWheelSortingNumberPicker.access$200(picker, v);
        }
    }
}
