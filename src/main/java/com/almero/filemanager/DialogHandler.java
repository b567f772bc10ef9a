/*
 * Handles UI-thread messages for one progress dialog. Message 0 shows an indeterminate dialog with
 * the text in obj. Messages 1, 5 and 6 dismiss it, then act on arg1, reopen the folder, or ask
 * about a same-named item. Those three cases need an earlier message 0 to have created the dialog.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DialogHandler extends Handler {

    final MainView view;
    ProgressDialog progressDialog;

    DialogHandler(MainView mainview) {
        view = mainview;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            progressDialog = ProgressDialog.show(view, "", (String)message.obj, true);
            break;

        case 1:
            progressDialog.dismiss();
            // arg1 2 starts the file scanner, 3 does nothing, and 4 shows a toast; any other value
            // only dismisses the dialog.
            if (message.arg1 == 2)
                view.fileScanner.start();
            else if (message.arg1 == 3)
                ;
            else if (message.arg1 == 4)
				Toast.makeText(view, view.getString(R.string.lost_zipfile), Toast.LENGTH_SHORT).show();
            break;
        
        case 5:
            progressDialog.dismiss();
            view.openFolder(null);
            break;

        case 6:
            progressDialog.dismiss();
            (new AlertDialog.Builder(view)).setTitle(R.string.extract).setMessage(R.string.same_filename).setNegativeButton(R.string.cancel, new IgnoreClickListener(this)).setPositiveButton(R.string.ok, new OverwriteClickListener(this)).show();
            break;
        }
    }
}
