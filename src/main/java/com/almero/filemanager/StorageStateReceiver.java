package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * CapacityView's receiver for media state changes: the capacity dialog is refreshed.
 */
class StorageStateReceiver extends BroadcastReceiver {

	final CapacityView capacityView;

	StorageStateReceiver(CapacityView capacityView) {
		this.capacityView = capacityView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		capacityView.refreshAll();
	}
}
