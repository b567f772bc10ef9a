/*
 * Parcelable creator that rebuilds a FileItem through its Parcel constructor; the untyped
 * overrides delegate to the typed helpers.
 */
package com.almero.filemanager.search.engine;

import android.os.Parcel;
import android.os.Parcelable;

class FileItemCreator implements Parcelable.Creator {
	
	public FileItem fromParcel(Parcel in) {
		return new FileItem(in);
	}

	public FileItem[] newArray2(int size) {
		return new FileItem[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return fromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newArray2(size);
	}
}
