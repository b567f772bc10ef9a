/*
 * Reacts to three broadcasts. A favorite update closes the app's settings object. A mount of the
 * OTG storage path launches OTGStartActivity, but only when storage 0 is enabled. A USB device
 * detach makes the app's MtpHostBrowser close and then re-check its devices.
 */
package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.almero.filemanager.mtphost.MtpHostBrowser;

/**
 * Handles favorite update, media mount and USB detach broadcasts.
 */

public class FileManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("com.almero.filemanager.FileManager.FAVORITE_UPDATE"
				.equals(intent.getAction())) {

			Global file = (Global) context
					.getApplicationContext();
			if (file != null) {
				FileManagerSettings obj = file.getAppSettings();
				if (obj != null) {
					obj.close();
				}

			}
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			if(Global.isStorageEnabled(0) 
					&& "file:///storage/otg_storage".equals(intent.getData().toString())){
					Intent sintent = new Intent(context, OTGStartActivity.class);
					sintent.setAction(Intent.ACTION_MAIN);
					sintent.addCategory(Intent.CATEGORY_LAUNCHER);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity; the other flags bring an existing task forward and clear it down
					// to this activity.
					sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					
					context.startActivity(sintent);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			// Close and re-check the devices after a USB device is detached.
			MtpHostBrowser mhostBrowser = ((Global) context
					.getApplicationContext()).getMtpHost();
			mhostBrowser.closeDevices();
			mhostBrowser.checkDevices();
		}
	}

}
