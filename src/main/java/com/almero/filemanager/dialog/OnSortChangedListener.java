package com.almero.filemanager.dialog;

/**
 * Interface definition for a callback to be invoked when the sorting
 * selection of a SkyWheelSortingPicker changes.
 */
public interface OnSortChangedListener
{

    /**
     * Called when the sorting of the picker was changed.
     *
     * @param picker The SkyWheelSortingPicker associated with this listener.
     * @param mainType The main value.
     * @param subType The sub value.
     */
    public abstract void onSortChanged(SkyWheelSortingPicker picker, int mainType, int subType);
}
