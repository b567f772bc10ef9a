package com.almero.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * SkyEditText's focus listener on its field: gaining focus refreshes the buttons and, unless
 * setShowFocusedInputMethod(false) was called, opens the keyboard.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	final SkyEditText owner;

	FocusChangeListener(SkyEditText owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			return;
		}
		owner.updateButtonVisibility();
		if (owner.isShowFocusedInputMethod()) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(v, 0);
			}
		}
	}
}
