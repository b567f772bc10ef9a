/*
 * Launches the share target the user picked, with which indexing into resolveInfos, so that list
 * must follow the chooser's row order. For plain-text shares sent to one particular package, a
 * copy of the intent retyped as binary/raw is launched instead. The original intent is left
 * unchanged.
 */
package com.almero.filemanager.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

class ShareAppClickListener implements DialogInterface.OnClickListener {
    private final Intent intent;
    private final List resolveInfos;

    ShareAppClickListener(Intent intent, List resolveInfos) {
        this.intent = intent;
        this.resolveInfos = resolveInfos;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (intent.getType().equals("text/plain")
            && ((ResolveInfo) resolveInfos.get(which)).activityInfo.packageName.equals("com.almero.app.smartbeam")) {
            // Copying keeps the stored intent's type intact for later picks from the same dialog.
            Intent modIntent = new Intent(intent);
            modIntent.setType("binary/raw");
            ShareHelper.launchShareTarget(modIntent, (ResolveInfo) resolveInfos.get(which));
        } else {
            ShareHelper.launchShareTarget(intent, (ResolveInfo) resolveInfos.get(which));
        }

    }
}
