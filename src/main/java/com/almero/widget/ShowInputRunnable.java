/*
 * Posted by the picker after the long-press timeout; it opens the keyboard and stops the picker
 * from following drags.
 */
package com.almero.widget;

class ShowInputRunnable implements Runnable {
    final NumberPicker owner;

	ShowInputRunnable(NumberPicker numberPicker) {
        owner = numberPicker;
    }

    @Override
    public void run() {
        owner.showSoftInput();
        owner.ignoreMoveEvents = true;
    }

}
