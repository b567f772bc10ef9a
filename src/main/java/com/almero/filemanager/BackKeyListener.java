/*
 * Closes the OTG start activity when the back key reaches its dialog, dismissing and clearing the
 * activity's otgDialog first if one is still set.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
	
	final OTGStartActivity owner;
	
	BackKeyListener(OTGStartActivity otgstartactivity) {
        owner = otgstartactivity;
    }

	/**
	 * Returns true only for the back key, so that key is consumed; any other key returns false and
	 * keeps the dialog's default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean flag = false;
        
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(owner.otgDialog != null)
            {
            	owner.otgDialog.dismiss();
            	owner.otgDialog = null;
            }
            owner.finish();
            flag = true;
        }
        return flag;
    }
}
