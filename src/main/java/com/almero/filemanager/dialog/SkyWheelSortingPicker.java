package com.almero.filemanager.dialog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almero.filemanager.R;
import com.almero.widget.NumberPicker;

/**
 * The two-wheel sorting picker of SortingOptionsDialog: the wheel inside linearlayout_left picks
 * what to sort by (name, date, size, type) and the wheel inside linearlayout_right the order,
 * whose labels follow the sort type.
 */
public class SkyWheelSortingPicker extends LinearLayout
{
	private NumberPicker mainPicker;
	private NumberPicker subPicker;
	private SortingLayoutHelper layoutHelper;
	/**
	 * 1 offers only name and date; any other value all four sort types.
	 */
	private int sortDlgType;
	private int currentMainType;
	private int currentSubType;
	private OnSortChangedListener onSortChangedListener = new NoOpSortChangedListener();

	public SkyWheelSortingPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Must be called before initialize.
	 */
	public void setInitSortDlgType(int sortDlgType)
	{
		this.sortDlgType = sortDlgType;
	}

	/**
	 * Finds the two wheels and fills them with the helper's labels; the wheels start on the first
	 * entry until setSortTypes is called.
	 */
	public void initialize()
	{
		layoutHelper = new SortingLayoutHelper(getContext());
		if (sortDlgType == 1) {
			layoutHelper.setSortMode(1);
		}
		mainPicker = findWheel(findViewById(R.id.linearlayout_left));
		subPicker = findWheel(findViewById(R.id.linearlayout_right));

		String[] sortNames = layoutHelper.getSortNames();
		mainPicker.setMinValue(0);
		mainPicker.setMaxValue(sortNames.length - 1);
		mainPicker.setDisplayedValues(sortNames);
		mainPicker.setOnValueChangedListener(new MainTypeChangeListener(this));

		subPicker.setMinValue(0);
		subPicker.setMaxValue(layoutHelper.getFixedCount() - 1);
		subPicker.setOnValueChangedListener(new SubTypeChangeListener(this));
		updateSubTypes(currentMainType);
	}

	/**
	 * The first NumberPicker in the tree under view.
	 */
	private static NumberPicker findWheel(View view)
	{
		if (view instanceof NumberPicker) {
			return (NumberPicker) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				NumberPicker wheel = findWheel(group.getChildAt(i));
				if (wheel != null) {
					return wheel;
				}
			}
		}
		return null;
	}

	public void setOnSortChangedListener(OnSortChangedListener listener)
	{
		this.onSortChangedListener = listener;
	}

	/**
	 * Turns both wheels to the given types without notifying. A type past the wheel's last entry
	 * stops on the last entry.
	 */
	public void setSortTypes(int mainType, int subType)
	{
		mainPicker.setValue(mainType);
		currentMainType = mainPicker.getValue();
		updateSubTypes(currentMainType);
		subPicker.setValue(subType);
		currentSubType = subPicker.getValue();
	}

	public int getCurrentMainType()
	{
		return currentMainType;
	}

	public int getCurrentSubType()
	{
		return currentSubType;
	}

	public void setCurrentMainType(int mainType)
	{
		this.currentMainType = mainType;
		onSortChangedListener.onSortChanged(this, currentMainType, currentSubType);
	}

	public void setCurrentSubType(int subType)
	{
		this.currentSubType = subType;
		onSortChangedListener.onSortChanged(this, currentMainType, currentSubType);
	}

	/**
	 * Called before a wheel's change is stored: a change made by turning a wheel closes the
	 * keyboard that typing into either wheel opened.
	 */
	public void prepareTypeChange()
	{
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		EditText mainInput = mainPicker.getInputEditText();
		EditText subInput = subPicker.getInputEditText();
		if (imm.isActive(mainInput)) {
			mainInput.clearFocus();
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		} else if (imm.isActive(subInput)) {
			subInput.clearFocus();
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Shows the order labels of mainType on the right wheel, which keeps its position.
	 */
	public void updateSubTypes(int mainType)
	{
		subPicker.setDisplayedValues(layoutHelper.getOrderNames(mainType));
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		return new SavedState(super.onSaveInstanceState(), currentMainType, currentSubType);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		setSortTypes(savedState.mainType, savedState.subType);
	}

	/**
	 * The picker's state: the sort type and order shown.
	 */
	public static class SavedState extends View.BaseSavedState
	{
		final int mainType;
		final int subType;

		SavedState(Parcelable superState, int mainType, int subType)
		{
			super(superState);
			this.mainType = mainType;
			this.subType = subType;
		}

		/**
		 * Reads in the order writeToParcel writes.
		 */
		SavedState(Parcel source)
		{
			super(source);
			this.mainType = source.readInt();
			this.subType = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(mainType);
			dest.writeInt(subType);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
