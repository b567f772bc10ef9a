/*
 * Back on the connection dialog dismisses it if still held, clears the activity's reference so
 * onDestroy skips it, finishes the activity and consumes the key; other keys return false for the
 * dialog's default handling.
 */
package com.almero.filemanager.mtphost;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements android.content.DialogInterface.OnKeyListener {
    final MtpHostStartActivity activity;

    DismissKeyListener(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.dialog != null)
                activity.dialog.dismiss();
            activity.dialog = null;
            activity.finish();
            return true;
        } else {
            return false;
        }
    }
}
