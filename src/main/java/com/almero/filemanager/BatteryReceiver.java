package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * OTGStartActivity's receiver for ACTION_BATTERY_CHANGED: at 20 % or below the dialog shows the
 * low-battery message, as MtpHostStartActivity's UsbEventReceiver does.
 */
class BatteryReceiver extends BroadcastReceiver {

	final OTGStartActivity owner;

	BatteryReceiver(OTGStartActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		if ((level * 100) / scale <= 20) {
			owner.batteryTextView.setVisibility(View.VISIBLE);
			owner.batteryTextView.setText(R.string.battery_message);
		}
	}
}
