package com.almero.widget;

/**
 * Interface definition for a callback to be invoked when the position in
 * which the selector wheel is scrolled.
 */
public interface OnPositionChangeListener
{

    /**
     * Called when the position of the selector wheel has changed.
     *
     * @param picker The NumberPicker associated with this listener.
     * @param position The current position of the wheel.
     */
    public abstract void onPositionChanged(NumberPicker picker, int position);
}
