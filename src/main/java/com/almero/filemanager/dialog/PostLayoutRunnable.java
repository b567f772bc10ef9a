package com.almero.filemanager.dialog;

class PostLayoutRunnable implements Runnable
{
    final SkyWheelSortingNumberPicker picker;

    PostLayoutRunnable(SkyWheelSortingNumberPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void run()
    {
        picker.initializeWheel();
        // The flag is set only after initializeWheel has returned.
        picker.wheelInitialized = true;
    }
}
