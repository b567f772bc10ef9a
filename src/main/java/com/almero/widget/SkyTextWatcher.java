package com.almero.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * SkyEditText's own watcher on its field: every edit shows the button that fits the new text.
 */
class SkyTextWatcher implements TextWatcher {
	final SkyEditText owner;

	SkyTextWatcher(SkyEditText owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.updateButtonVisibility();
	}
}
