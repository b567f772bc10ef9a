package com.almero.filemanager.search.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches both fields of the custom search form, so OK follows whether either has text.
 */
class SearchTextWatcher implements TextWatcher {
	final SearchCustomActivity activity;

	SearchTextWatcher(SearchCustomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.activity.updateOkButton();
	}
}
