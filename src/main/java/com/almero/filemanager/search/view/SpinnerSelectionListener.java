/*
 * Keeps the recursive check box in step with the chosen location. Both branches check it, and only
 * the entry whose isAll() is true also disables it, so recursion cannot be turned off there.
 */
package com.almero.filemanager.search.view;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final SearchCustomActivity activity;

	SpinnerSelectionListener(SearchCustomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int index,
			long id) {
		if (((SearchFileType) this.activity.locations.get(index)).isAll()) {
			this.activity.recursiveCheckBox.setChecked(true);
			this.activity.recursiveCheckBox.setEnabled(false);
		} else {
			this.activity.recursiveCheckBox.setChecked(true);
			this.activity.recursiveCheckBox.setEnabled(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
