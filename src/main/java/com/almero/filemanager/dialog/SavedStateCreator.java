/*
 * Parcelable.Creator that rebuilds SkyWheelSortingPicker.SavedState objects from a Parcel; the two
 * overridden creator methods only delegate to readState and newStateArray.
 */
package com.almero.filemanager.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} to create {@link SkyWheelSortingPicker.SavedState} object.
 */
/* package */class SavedStateCreator implements Parcelable.Creator<SkyWheelSortingPicker.SavedState>
{
    public SkyWheelSortingPicker.SavedState readState(Parcel source)
    {
        // Reading is left to the SavedState constructor, so the order it reads fields must match
        // the order they were written.
        return new SkyWheelSortingPicker.SavedState(source);
    }

    public SkyWheelSortingPicker.SavedState[] newStateArray(int size)
    {
        // Every element of the new array is null.
        return new SkyWheelSortingPicker.SavedState[size];
    }

    @Override
    public SkyWheelSortingPicker.SavedState createFromParcel(Parcel source)
    {
        return readState(source);
    }

    @Override
    public SkyWheelSortingPicker.SavedState[] newArray(int size)
    {
        return newStateArray(size);
    }

}
