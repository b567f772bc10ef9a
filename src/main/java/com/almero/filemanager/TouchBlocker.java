/*
 * Touch listener that consumes every touch on its view by returning true, so none reach the view's
 * own touch handling.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener
{
    final MultiFolderChooser owner;

    TouchBlocker(MultiFolderChooser folderChooser)
    {
        owner = folderChooser;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return true;
    }
}
