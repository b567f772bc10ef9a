package com.almero.widget;

/**
 * Repeatedly updates the picker and reposts itself until removed.
 */
class RepeatRunnable implements Runnable
{
    final NumberPicker picker;
    private boolean repeating;

    RepeatRunnable(NumberPicker picker)
    {
        this.picker = picker;
    }

    final void setRepeating(boolean repeating)
    {
        this.repeating = repeating;
    }

    @Override
    public void run() {
        this.picker.smoothScrollOneStep(repeating);
        NumberPicker wheel = this.picker;
        // Reposts itself after longPressUpdateInterval, so it keeps running until removed from the picker's
        // queue.
        wheel.postDelayed(this, wheel.longPressUpdateInterval);
    }
}
