/*
 * Drives the pressed highlight of the picker's top and bottom areas. It flips
 * NumberPicker.showTopArrow and showBottomArrow and redraws only the strip above or below the
 * selection band. postTap and startPress each call reset, store a mode and direction, then post
 * this runnable. reset cancels pending runs and clears both flags, while the picker owns the flags
 * and the selectionTop and selectionBottom bounds read here.
 */
package com.almero.widget;

import android.view.ViewConfiguration;

/**
 * Tracks the pressed state of the up and down areas of the picker and redraws them.
 */
class ArrowPressRunnable implements Runnable
{
    final NumberPicker picker;
    private final int upId = 1;
    private final int downId = 2;
    /**
     * mode 1 is a delayed tap from postTap and mode 2 a press from startPress; direction 1 is the
     * area below the selection band (showBottomArrow) and 2 the area above it (showTopArrow). Each
     * mode redraws the area of the flag it changes.
     */
    private int mode;
    private int direction;

    ArrowPressRunnable(NumberPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 1:
                switch (this.direction) {
                    case 1:
                        picker.showBottomArrow = true;
                        this.picker.invalidate(0, this.picker.selectionBottom, this.picker.getRight(), this.picker.getBottom());
                        break;
                    case 2:
                        picker.showTopArrow = true;
                        this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.selectionTop);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.direction) {
                    case 1:
                        if (!picker.showBottomArrow) {
                            // If the flag is still off, this run turns it on and queues a second
                            // run one pressed-state duration later. That second run finds it on
                            // and turns it off, so a press lights the area once and then clears
                            // it.
                            this.picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                        }
                        picker.showBottomArrow = !picker.showBottomArrow;
                        this.picker.invalidate(0, this.picker.selectionBottom, this.picker.getRight(), this.picker.getBottom());
                        break;
                    case 2:
                        if (!picker.showTopArrow) {
                            this.picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                        }
                        picker.showTopArrow = !picker.showTopArrow;
                        this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.selectionTop);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void reset() {
        this.mode = 0;
        this.direction = 0;
        // Removing queued runs first keeps a pending tap or press from setting a flag again after
        // it is cleared.
        this.picker.removeCallbacks(this);
        if (picker.showBottomArrow) {
            picker.showBottomArrow = false;
            this.picker.invalidate(0, this.picker.selectionBottom, this.picker.getRight(), this.picker.getBottom());
        } else {
            // If the flag was already off, the whole view is redrawn instead.
            this.picker.invalidate();
        }
        if (picker.showTopArrow) {
            picker.showTopArrow = false;
            this.picker.invalidate(0, 0, this.picker.getRight(), this.picker.selectionTop);
        } else {
            this.picker.invalidate();
        }
    }

    public void postTap(int direction) {
        reset();
        this.mode = 1;
        this.direction = direction;
        NumberPicker wheel = this.picker;
        // The tap highlight appears only after the tap timeout, and a reset before then cancels
        // it.
        wheel.postDelayed(this, ViewConfiguration.getTapTimeout());
    }

    public void startPress(int direction) {
        reset();
        this.mode = 2;
        this.direction = direction;
        // Posted without delay, so the press highlight shows on the next pass of the message loop.
        this.picker.post(this);
    }
}
