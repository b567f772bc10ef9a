package com.almero.filemanager.dialog;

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
    public void onValueChanged(SkyWheelSortingNumberPicker picker, int oldVal, int newVal)
    {
        // prepareTypeChange runs before storing the new sub type, as for main type changes.
        this.picker.prepareTypeChange();
        this.picker.setCurrentSubType(newVal);
    }

}
