/*
 * Rebuilds the list of mounted storages each time the storage control is tapped, then opens the
 * storage spinner. Taps made while a progress indicator is showing are ignored.
 */
package com.almero.filemanager;

import android.os.Build;
import device.os.Environment;
import android.view.View;

class StorageClickListener implements View.OnClickListener 
{
	private final String storageState;
	
	final FileChooser chooser;
	
	StorageClickListener(final FileChooser chooser, final String storageState) 
	{
		this.chooser = chooser;
		this.storageState = storageState;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (!chooser.isProgressShowing()) 
		{
			chooser.storageNames.clear();
			
			// Internal memory is listed from the state passed in at construction, which is not
			// read again on each tap.
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				chooser.storageNames.add(chooser.getString(R.string.internal_memory));
			}
			// When the model string equals this SDK add-on name, only internal memory can appear.
			if (!Build.MODEL.equals("almero_sdk_addon")) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState())) {
					chooser.storageNames.add(chooser.getString(R.string.microsd));
				}
				if (Global.isStorageEnabled(0) && Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState())) {
					chooser.storageNames.add(chooser.getString(R.string.otg_storage));
				}
			}
			
			chooser.storageSpinner.performClick();
		}
	}
}
