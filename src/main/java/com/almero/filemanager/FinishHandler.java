/*
 * Handles any message, whatever its contents, on the handler's thread: it hides the progress
 * circle, shows the pending dialog if one is set, and starts the file scanner.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FinishHandler extends Handler {
    final MainView view;

    FinishHandler(MainView main) {
        this.view = main;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.view.progressCircle.setVisibility(View.INVISIBLE);
        if (this.view.activeDialog != null) {
            this.view.activeDialog.show();
        }
        this.view.fileScanner.start();
    }
}
