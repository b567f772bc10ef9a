/*
 * Delayed step of a retry: calls retryConnection on the activity held by the listener.
 */
package com.almero.filemanager.mtphost;

class RetryRunnable implements Runnable {
    final RetryClickListener listener;

    RetryRunnable(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.retryConnection();
    }
}
