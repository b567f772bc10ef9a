/*
 * Runs the registered reset callback whenever the reset dialog closes, after confirm and cancel
 * alike. A null callback is skipped.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ResetDismissListener implements DialogInterface.OnDismissListener {
	final SettingsDialogs controller;

	ResetDismissListener(SettingsDialogs settingsDialogs) {
		controller = settingsDialogs;
	}

	public void onDismiss(DialogInterface dialog) {
        if (controller.resetCallback != null)
            controller.resetCallback.onReset();
		return;
	}
}
