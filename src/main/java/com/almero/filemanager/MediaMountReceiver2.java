package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MainMenu's receiver for media MOUNTED/UNMOUNTED/REMOVED/EJECT: the storage rows are shown anew.
 */
class MediaMountReceiver2 extends BroadcastReceiver {

	final MainMenu mainMenu;

	MediaMountReceiver2(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mainMenu.updateStorageInfo();
	}
}
