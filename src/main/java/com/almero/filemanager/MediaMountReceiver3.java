package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import device.os.Environment;

/**
 * OTGStartActivity's receiver for media mount changes: when the OTG drive is unmounted, removed or
 * ejected, the dialog is dismissed and the activity finishes.
 */
class MediaMountReceiver3 extends BroadcastReceiver {

	final OTGStartActivity owner;

	MediaMountReceiver3(OTGStartActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.equals(action))
				&& intent.getData() != null
				&& Environment.getOTGStorageDirectory().getPath().equals(intent.getData().getPath())) {
			if (owner.otgDialog != null) {
				owner.otgDialog.dismiss();
				owner.otgDialog = null;
			}
			owner.finish();
		}
	}
}
