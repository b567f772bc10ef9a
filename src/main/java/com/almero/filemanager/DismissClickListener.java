package com.almero.filemanager;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

	final OTGStartActivity owner;
	
	DismissClickListener(OTGStartActivity otgstartactivity) {
        owner = otgstartactivity;
    }

	@Override
	public void onClick(View view) {
        // owner.otgDialog must still be set here. It is dismissed and cleared before the activity
        // finishes.
        owner.otgDialog.dismiss();
        owner.otgDialog = null;
        owner.finish();
    }
}
