package com.almero.widget;

import android.view.View;

/**
 * The delete button: the text is kept for undo, then cleared, and from then on an empty field
 * offers the undo button.
 */
class DeleteClickListener implements View.OnClickListener {
	final SkyEditText owner;

	DeleteClickListener(SkyEditText owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Set before the clear, so the watcher run by the clear already shows the undo button.
		owner.undoEnabled = true;
		owner.saveTextAndClear();
	}
}
