package com.almero.filemanager.dialog;

/**
 * Interface definition for a callback to be invoked when a sorting option is selected.
 */
public interface OnSortingSelectedListener {

    /**
     * @param view The view associated with this listener.
     * @param mainType The main sorting value.
     * @param subType The sub sorting value.
     */
    public abstract void onSelected(SkyWheelSortingPicker view, int mainType, int subType);
}
