/*
 * OK handler for the connected-device capacity dialog; it does nothing, so pressing OK only closes
 * the dialog.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class DeviceCapacityClickListener implements
		DialogInterface.OnClickListener {
	final CopyToDeviceTask task;

	DeviceCapacityClickListener(CopyToDeviceTask paramCopyToDeviceTask) {
		this.task = paramCopyToDeviceTask;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
