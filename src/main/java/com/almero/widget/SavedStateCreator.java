/*
 * Rebuilds SkyEditText.SavedState objects from a Parcel through the state's Parcel constructor,
 * and allocates typed arrays of them, as Parcelable unmarshalling requires.
 */
package com.almero.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} to create {@link SkyEditText.SavedState} objects.
 */
/* package */class SavedStateCreator implements Parcelable.Creator<SkyEditText.SavedState> {

	@Override
	public SkyEditText.SavedState createFromParcel(Parcel source) {
		return new SkyEditText.SavedState(source);
	}

	@Override
	public SkyEditText.SavedState[] newArray(int size) {
		return new SkyEditText.SavedState[size];
	}
}
