/*
 * Runnable that calls openMainView on the activity reached through the retry listener's owner.
 */
package com.almero.filemanager;

class RestartRunnable implements Runnable 
{
	final RetryClickListener owner;

	RestartRunnable(RetryClickListener retryclicklistener) {
        owner = retryclicklistener;
    }

	@Override
	public void run() {
        owner.owner.openMainView();
    }
}
