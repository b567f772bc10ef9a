/*
 * Starts the load task for the storage chosen in the storage spinner (0 for internal memory, 1 for
 * microSD, 2 for OTG storage), then parks the spinner on a placeholder entry.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

class StorageSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final FileChooser chooser;
	
	StorageSpinnerListener(final FileChooser chooser) 
	{
		this.chooser = chooser;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Position 0 starts task 0 only when it is not labelled as another storage. When internal
		// memory is unmounted, the first entry is another storage.
		if (position == 0 && !((String)chooser.storageNames.get(position)).equals("dummy") && !((String)chooser.storageNames.get(position)).equals(chooser.getString(R.string.microsd)) && !((String)chooser.storageNames.get(position)).equals(chooser.getString(R.string.otg_storage))) 
		{
			chooser.startLoadTask(0, null);
		}
		else if (position >= 0 && !((String)chooser.storageNames.get(position)).equals("dummy") && ((String)chooser.storageNames.get(position)).equals(chooser.getString(R.string.microsd))) 
		{
			chooser.startLoadTask(1, null);
		}
		else if (position >= 0 && !((String)chooser.storageNames.get(position)).equals("dummy") && ((String)chooser.storageNames.get(position)).equals(chooser.getString(R.string.otg_storage))) 
		{
			// OTG storage is loaded only while that storage is still enabled.
			if (Global.isStorageEnabled(0)) {
				chooser.startLoadTask(2, null);
			}
		}
		
		// Placeholder entries are appended and the spinner is set to the first exact "dummy"
		// entry. Selecting a placeholder matches none of the branches above.
		chooser.storageNames.add("dummy0");
		chooser.storageNames.add("dummy1");
		chooser.storageNames.add("dummy2");
		chooser.storageNames.add("dummy");
		chooser.storageSpinner.setSelection(chooser.storageNames.indexOf("dummy"));
		chooser.updatePathDisplay();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
}
