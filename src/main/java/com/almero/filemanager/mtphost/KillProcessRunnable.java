/*
 * Finishes the activity reached through the click listener, then kills the current process by its
 * own pid.
 */
package com.almero.filemanager.mtphost;

import android.os.Process;

class KillProcessRunnable implements Runnable {
    final ScreenLockClickListener listener;

    KillProcessRunnable(ScreenLockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.finish();
        Process.killProcess(Process.myPid());
    }
}
