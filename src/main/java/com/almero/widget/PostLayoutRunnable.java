package com.almero.widget;

class PostLayoutRunnable implements Runnable
{
    final NumberPicker picker;

    PostLayoutRunnable(NumberPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void run()
    {
        picker.computeItemDimensions();
        // The flag is set only after computeItemDimensions has returned.
        picker.wheelInitialized = true;
    }
}
