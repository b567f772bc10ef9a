/*
 * OK handler for the internal-memory capacity dialog; it does nothing, so pressing OK only closes
 * the dialog.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class InternalCapacityClickListener implements
		DialogInterface.OnClickListener {
	final CopyToDeviceTask task;

	InternalCapacityClickListener(CopyToDeviceTask paramCopyToDeviceTask) {
		this.task = paramCopyToDeviceTask;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
