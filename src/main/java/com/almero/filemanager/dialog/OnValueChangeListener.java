package com.almero.filemanager.dialog;

/**
 * Interface definition for a callback to be invoked when the value has been changed.
 */
public interface OnValueChangeListener
{

    /**
     * Called when the current value of the SkyWheelSortingNumberPicker was changed.
     *
     * @param picker The SkyWheelSortingNumberPicker associated with this listener.
     * @param oldVal The previous value of the SkyWheelSortingNumberPicker.
     * @param newVal The new value of the SkyWheelSortingNumberPicker.
     */
    public abstract void onValueChanged(SkyWheelSortingNumberPicker picker, int oldVal, int newVal);
}
