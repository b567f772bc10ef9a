package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MainMenu's receiver for USB_DEVICE_DETACHED: the storage rows are shown anew, so the rows of a
 * detached OTG drive or MTP device go away.
 */
class UsbReceiver extends BroadcastReceiver {

	final MainMenu mainMenu;

	UsbReceiver(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mainMenu.updateStorageInfo();
	}
}
