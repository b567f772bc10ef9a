package com.almero.filemanager.dialog;

/**
 * Repeatedly updates the picker and reposts itself until removed.
 */
class RepeatRunnable implements Runnable
{
    final SkyWheelSortingNumberPicker picker;
    private boolean repeating;

    RepeatRunnable(SkyWheelSortingNumberPicker picker)
    {
        this.picker = picker;
    }

    final void setRepeating(boolean repeating)
    {
        this.repeating = repeating;
    }

    @Override
    public void run() {
        SkyWheelSortingNumberPicker.access$800(this.picker, repeating);
        SkyWheelSortingNumberPicker wheel = this.picker;
        // Reposts itself after repeatInterval, so it keeps running until removed from the picker's
        // queue.
        wheel.postDelayed(this, wheel.repeatInterval);
    }
}
