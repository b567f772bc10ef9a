/*
 * Caches one zip list row's name, attribute text, icon and wrapper, stored as the row's tag by
 * ZipListAdapter.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ZipListViewHolder {
    public TextView nameText;
    public TextView attributeText;
    public ImageView icon;
    public View wrapper;
}
