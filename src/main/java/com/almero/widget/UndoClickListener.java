package com.almero.widget;

import android.view.View;

/**
 * The undo button: puts back the text the delete button cleared.
 */
class UndoClickListener implements View.OnClickListener {
	final SkyEditText owner;

	UndoClickListener(SkyEditText owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.restoreUndoText();
	}
}
