/*
 * A USB detach finishes the activity and ends the process with System.exit; a battery change at or
 * below 20 percent reveals the warning text, but only while the connection dialog is shown.
 */
package com.almero.filemanager.mtphost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.almero.filemanager.R;

class UsbEventReceiver extends BroadcastReceiver {
    final MtpHostStartActivity activity;

    UsbEventReceiver(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Process stop when usb detached
        if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            activity.finish();
            System.exit(0);
        }

        // When battery low
        else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            if(activity.connectionDialogShown) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                
                // Integer percent: level 30 of scale 150 gives 3000 / 150 = 20, which shows the
                // warning; a missing level defaults to 0, giving 0 percent.
                int percentage = ((level*100)/scale);   
                
                if( percentage <= 20)
                {
                    activity.batteryText.setVisibility(View.VISIBLE);
                    activity.batteryText.setText(R.string.battery_message);
                }
            }
        }
    }
}
