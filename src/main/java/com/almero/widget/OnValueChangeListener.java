package com.almero.widget;

/**
 * Interface definition for a callback to be invoked when the value has been changed.
 */
public interface OnValueChangeListener
{

    /**
     * Called when the current value of the NumberPicker was changed.
     *
     * @param picker The NumberPicker associated with this listener.
     * @param oldVal The previous value of the NumberPicker.
     * @param newVal The new value of the NumberPicker.
     */
    public abstract void onValueChanged(NumberPicker picker, int oldVal, int newVal);
}
