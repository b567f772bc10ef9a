/*
 * Posted when scrolling stops; sends the handler a message whose arg1 is the first visible
 * position, which starts the visible-range refresh.
 */
package com.almero.filemanager;

import android.os.Message;

class ScrollIdleRunnable implements Runnable {
	final FileScrollListener owner;
	
	ScrollIdleRunnable(final FileScrollListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Message ms = owner.owner.handler.obtainMessage();
		ms.arg1 = owner.owner.firstVisible;
		ms.sendToTarget();
	}
}
