/*
 * Confirm handler for the settings reset dialog. It resets the stored settings, refreshes the
 * settings view's checkboxes if one exists, then shows a spinner and an initialized toast.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.widget.Toast;

class ResetClickListener implements DialogInterface.OnClickListener {
	final SettingsDialogs controller;

	ResetClickListener(SettingsDialogs settingsDialogs) {
		controller = settingsDialogs;
	}

	public void onClick(DialogInterface di, int id) {
		controller.settings.resetSettings();
		if (controller.settingView != null) {
			controller.settingView.refreshCheckboxes();
		}
		  controller.showProgress();
		Toast.makeText(controller.context,
				controller.appContext.getString(R.string.initialized), Toast.LENGTH_SHORT)
				.show();
		// The reset above already finished on this thread, so the spinner just shown is cancelled
		// at once.
		if(controller.progressDialog.isShowing()) controller.progressDialog.cancel();
		return;
	}
}
