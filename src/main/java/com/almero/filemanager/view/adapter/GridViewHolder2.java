/*
 * Caches one grid cell's views, stored as the cell's tag, so rebinding skips findViewById lookups.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class GridViewHolder2 {
    public ImageView typeIcon;
    public TextView  nameText;
    public View      wrapper;
    public ImageView thumbnail;
}
