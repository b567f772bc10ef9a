/*
 * Turns any message from the summary threads into notifyDataSetChanged on the owning adapter, run
 * on the Looper this handler was created on. Rows then re-read their summary text.
 */
package com.almero.filemanager.view.adapter;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    final ItemSummaryLoader owner;

    UpdateHandler(ItemSummaryLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
