/*
 * Handles a pick in the view-mode dialog. The chosen index goes to switchView, the resulting mode
 * is saved as the view option when it is 0 or 1, and the menu icon is updated.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class ChooserDialogClickListener implements DialogInterface.OnClickListener {
	final FileChooser chooser;
	
	ChooserDialogClickListener(final FileChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		
		chooser.switchView(which);
		
		if (chooser.getViewMode() == 0) {
			chooser.app.getAppSettings().setViewOption(0);
		}
		else if (chooser.getViewMode() == 1){
			chooser.app.getAppSettings().setViewOption(1);
		}
		
		chooser.updateViewIcon(chooser.optionsMenu);
	}
	
}
