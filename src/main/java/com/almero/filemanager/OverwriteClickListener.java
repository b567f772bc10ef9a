package com.almero.filemanager;

import android.content.DialogInterface;

class OverwriteClickListener implements android.content.DialogInterface.OnClickListener {

    final DialogHandler handler;

    OverwriteClickListener(DialogHandler dialoghandler) {
        handler = dialoghandler;
    }

    /**
     * Confirming does the same as DialogHandler message 5: it calls openFolder with null.
     */
    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        MainView mainview = handler.view;
        mainview.openFolder(null);
    }
}
