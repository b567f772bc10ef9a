/*
 * Retry button handler: disables both buttons so taps during the wait queue no more retries, then
 * after 1500 ms a RetryRunnable calls retryConnection on the clicking thread's handler.
 */
package com.almero.filemanager.mtphost;

import android.os.Handler;
import android.view.View;

class RetryClickListener implements android.view.View.OnClickListener {
    final MtpHostStartActivity activity;

    RetryClickListener(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.positiveButton.setClickable(false);
        activity.negativeButton.setClickable(false);
        
        Handler handler = new Handler();
        
        handler.postDelayed(new RetryRunnable(this), 1500);
    }
}
