/*
 * Touch listener that reports every touch as handled, so the view it is set on never gets to run
 * its own touch handling.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touch events.
 * */
class ConsumeTouchListener2 implements View.OnTouchListener {
    final MultiFileChooser chooser;

    ConsumeTouchListener2(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
