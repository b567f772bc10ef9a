/*
 * Exit button handler: disables both dialog buttons against a second tap, dismisses the dialog,
 * clears the reference so onDestroy skips it, and finishes the activity.
 */
package com.almero.filemanager.mtphost;

import android.view.View;

class ExitClickListener implements android.view.View.OnClickListener {
    final MtpHostStartActivity activity;

    ExitClickListener(MtpHostStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.positiveButton.setClickable(false);
        activity.negativeButton.setClickable(false);
        activity.dialog.dismiss();
        activity.dialog = null;
        activity.finish();
    }
}
