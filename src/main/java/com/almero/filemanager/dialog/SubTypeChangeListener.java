/*
 * Forwards sub-type wheel changes to the owning SkyWheelSortingPicker. It calls prepareTypeChange
 * and then stores newVal as the current sub type; unlike the main-type listener, it rebuilds
 * nothing.
 */
package com.almero.filemanager.dialog;

import com.almero.widget.NumberPicker;
import com.almero.widget.OnValueChangeListener;

/**
 * The Listener of SubType changes.
 */
class SubTypeChangeListener implements OnValueChangeListener
{
    final SkyWheelSortingPicker picker;

    SubTypeChangeListener(SkyWheelSortingPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal)
    {
        this.picker.prepareTypeChange();
        this.picker.setCurrentSubType(newVal);
    }

}
