/*
 * Callback SettingsDialogs runs whenever its reset dialog is dismissed, whichever button closed
 * it.
 */
package com.almero.filemanager;

public interface ResetCallback {
	void onReset();
}
