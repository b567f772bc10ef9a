/*
 * Caches one list row's name, summary, date, icon and copy-marker views, so getView skips repeated
 * lookups.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ListViewHolder {
    public TextView nameView;
    public TextView attributeView;
    public TextView dateView;
    public ImageView typeIcon;
    public View wrapper;
}
