package com.almero.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that can report a choice even when the entry chosen is the one already selected. A
 * plain Spinner stays silent then, and the Favorites action mode spinners have a single entry.
 */
public class ExSpinner extends Spinner {
	private OnItemSelectedListener unchangedListener;

	public ExSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the listener for every choice: changed ones arrive as with
	 * setOnItemSelectedListener, and a repeated choice is reported from setSelection.
	 */
	public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
		this.unchangedListener = listener;
		setOnItemSelectedListener(listener);
	}

	@Override
	public void setSelection(int position) {
		// The drop-down and the dialog popup both choose through this method.
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position);
		if (unchanged) {
			notifyUnchanged(position);
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (unchanged) {
			notifyUnchanged(position);
		}
	}

	/**
	 * Closes the popup if it is open, as the device's Spinner.dismiss() does; the stock Spinner
	 * closes it only when detached from its window.
	 */
	public void dismiss() {
		if (isPopupShowing()) {
			onDetachedFromWindow();
		}
	}

	private void notifyUnchanged(int position) {
		if (unchangedListener != null) {
			unchangedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
