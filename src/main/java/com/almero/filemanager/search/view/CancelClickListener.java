package com.almero.filemanager.search.view;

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
		// 0 is RESULT_CANCELED; the intent carries no extras.
		this.activity.setResult(0, intent);
		this.activity.finish();
	}
}
