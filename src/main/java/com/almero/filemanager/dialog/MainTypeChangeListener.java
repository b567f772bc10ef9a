/*
 * Relays main-type wheel changes to the owning SkyWheelSortingPicker, which prepares the change,
 * stores the new main type and rebuilds its sub types for that value.
 */
package com.almero.filemanager.dialog;

import android.util.Log;

import com.almero.widget.NumberPicker;
import com.almero.widget.OnValueChangeListener;

/**
 * The Listener of MainType changes.
 */
class MainTypeChangeListener implements OnValueChangeListener
{
    final SkyWheelSortingPicker picker;

    MainTypeChangeListener(SkyWheelSortingPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal)
    {
        Log.e("SkyWheelSortingPicker", "onValueChange : oldVal"+oldVal+"newVal"+newVal);
        // prepareTypeChange runs before the new main type is stored, and the sub types are rebuilt
        // only after that.
        this.picker.prepareTypeChange();
        this.picker.setCurrentMainType(newVal);
        this.picker.updateSubTypes(newVal);
    }

}
