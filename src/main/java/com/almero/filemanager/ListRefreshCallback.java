/*
 * Handles messages on the activity's handler by refreshing the current adapter when the index
 * carried in arg1 is on screen.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

class ListRefreshCallback implements Handler.Callback {
	final BaseFileActivity owner;
	
	ListRefreshCallback(final BaseFileActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
			int itemIndex = msg.arg1;
			int firstIndex = 0;
			int lastIndex = 0;
			boolean refresh = false;
			
			if (owner.viewMode == 1 && owner.listView != null) {
				firstIndex = owner.listView.getFirstVisiblePosition();
				lastIndex = owner.listView.getLastVisiblePosition();
			} else if (owner.viewMode == 0 && owner.gridView != null) {
				firstIndex = owner.gridView.getFirstVisiblePosition();
				lastIndex = owner.gridView.getLastVisiblePosition();
			}
			
			// The range is inclusive: with rows 10 to 19 visible, index 12 triggers a refresh and
			// index 25 does not. If the view for the current mode is null, both bounds stay 0.
			if ((firstIndex <= itemIndex) && (itemIndex <= lastIndex)) {
				refresh = true;
			}
			
			if (refresh) {
				if (owner.viewMode == 1) {
					// No refresh happens during a fling; ScrollIdleRunnable sends another message
					// when scrolling stops.
					if (!owner.scrolling && owner.listAdapter != null) {
						owner.listAdapter.notifyDataSetChanged();
					}
				} else if (owner.viewMode == 0) {
					if (!owner.scrolling && owner.gridAdapter != null) {
						owner.gridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		// Returning true marks every message as handled, so the Handler's own handleMessage is not
		// called.
		return true;
	}
	
}
