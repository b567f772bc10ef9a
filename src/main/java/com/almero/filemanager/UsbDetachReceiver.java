/*
 * Forwards each broadcast it receives to the one CapacityView passed in at construction, which
 * then redraws its capacity dialog.
 */
package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * CapacityView's receiver for USB_DEVICE_DETACHED: the capacity dialog is refreshed.
 */
class UsbDetachReceiver extends BroadcastReceiver {

	final CapacityView capacityView;

	UsbDetachReceiver(CapacityView capacityView) {
		this.capacityView = capacityView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read, so every delivered broadcast refreshes the whole dialog.
		capacityView.refreshAll();
	}
}
