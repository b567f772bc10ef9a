/*
 * Retry click handler that posts openMainView to the current thread's looper, so it runs after
 * this click has finished dispatching.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.view.View;

class RetryClickListener implements android.view.View.OnClickListener {
	
	final OTGStartActivity owner;

	RetryClickListener(OTGStartActivity otgstartactivity) {
        owner = otgstartactivity;
    }

	@Override
	public void onClick(View view) {
        (new Handler()).post(new RestartRunnable(this));
    }
}
