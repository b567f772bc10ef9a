/*
 * OK on the screen-lock notice: closes the host's devices at once, then after 1500 ms
 * KillProcessRunnable finishes the activity and kills the process.
 */
package com.almero.filemanager.mtphost;

import android.os.Handler;
import android.view.View;

class ScreenLockClickListener implements android.view.View.OnClickListener {
    final MtpHostStartActivity activity;

    ScreenLockClickListener(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.manager.closeDevices();
        
        Handler handler = new Handler();
        handler.postDelayed(new KillProcessRunnable(this), 1500);
    }
}
