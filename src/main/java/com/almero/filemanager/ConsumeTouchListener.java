/*
 * Returns true for every touch, so each event is consumed here and the view's own touch handling
 * never runs.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final FileChooser chooser;
	
	ConsumeTouchListener(final FileChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
