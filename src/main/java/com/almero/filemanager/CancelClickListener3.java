/*
 * Negative-button handler for the settings reset dialog; clicking it does nothing beyond the
 * dialog's own closing.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {
	final SettingsDialogs controller;

	CancelClickListener3(SettingsDialogs settingsDialogs) {
		controller = settingsDialogs;
	}

	public void onClick(DialogInterface di, int id) {
		return;
	}
}
