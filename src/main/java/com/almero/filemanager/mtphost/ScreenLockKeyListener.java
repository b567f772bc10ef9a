/*
 * Back on the screen-lock notice finishes the activity and consumes the key; the dialog itself is
 * left to onDestroy, which dismisses it. Other keys return false.
 */
package com.almero.filemanager.mtphost;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ScreenLockKeyListener implements android.content.DialogInterface.OnKeyListener {
    final MtpHostStartActivity activity;

    ScreenLockKeyListener(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return true;
        } else {
            return false;
        }
    }
}
