package com.almero.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of a list row. It carries the row's position, so a shared
 * OnCheckedChangeListener knows which item was checked.
 */
public class CustomCheckBox extends CheckBox {
	/**
	 * The adapter position of the row; the adapter sets it on each bind.
	 */
	private int index;

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
