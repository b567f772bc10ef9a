/*
 * Caches one grid cell's icon, name, copy-marker and thumbnail views, so getView skips repeated
 * lookups.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class GridViewHolder {
    public ImageView typeIcon;
    public TextView nameView;
    public View wrapper;
    public ImageView thumbnail;
}
