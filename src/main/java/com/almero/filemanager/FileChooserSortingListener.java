/*
 * Saves the chosen sort column and order, then reloads the listing with load task 3.
 */
package com.almero.filemanager;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SkyWheelSortingPicker;

class FileChooserSortingListener implements OnSortingSelectedListener 
{
	final FileChooser chooser;
	
	FileChooserSortingListener(final FileChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onSelected(SkyWheelSortingPicker picker, int columnCode, int orderCode) 
	{
		chooser.app.getAppSettings().setSortingOption1(columnCode);
		// For columns where isSortType is true, the order code is stored inverted: 0 becomes 1 and
		// any other value becomes 0. Other columns keep the code as given.
		if (chooser.isSortType(columnCode)) 
		{
			if (orderCode == 0) {
				chooser.app.getAppSettings().setSortingOption2(1);
			}
			else {
				chooser.app.getAppSettings().setSortingOption2(0);
			}
		}
		else {
			chooser.app.getAppSettings().setSortingOption2(orderCode);
		}
		
		chooser.startLoadTask(3, null);
	}
	
}
