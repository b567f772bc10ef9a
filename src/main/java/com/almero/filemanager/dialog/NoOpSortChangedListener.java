/*
 * Sort-changed listener whose callback ignores every change and returns at once.
 */
package com.almero.filemanager.dialog;

class NoOpSortChangedListener implements OnSortChangedListener
{
    @Override
    public void onSortChanged(SkyWheelSortingPicker picker, int mainType, int subType)
    {
        return;
    }
}
