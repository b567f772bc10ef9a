/*
 * Dialog key listener that closes the capacity screen on Back and returns true to consume it;
 * every other key returns false, so the dialog's default handling applies.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CapacityKeyListener implements DialogInterface.OnKeyListener {
	final CapacityView capacityView;

	CapacityKeyListener(CapacityView paramCapacityView) {
		capacityView = paramCapacityView;
	}

	public boolean onKey(DialogInterface paramDialogInterface, int paramInt,
			KeyEvent paramKeyEvent) {
		boolean flag = true;
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			capacityView.finish();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
}
