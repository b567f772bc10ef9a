/*
 * Receives a position and its new check state from CheckableGridAdapter.
 */
package com.almero.filemanager.view.adapter;

public interface OnItemCheckedListener {
    abstract void onItemChecked(int pos, boolean checked);
}
