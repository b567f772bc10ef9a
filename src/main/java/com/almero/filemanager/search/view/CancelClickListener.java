/*
 * Closes the customize screen when clicked, returning a cancelled result so the caller receives
 * none of the entered settings.
 */
package com.almero.filemanager.search.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final SearchCustomActivity activity;

	CancelClickListener(SearchCustomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The intent carries no extras.
		this.activity.setResult(Activity.RESULT_CANCELED, intent);
		this.activity.finish();
	}
}
