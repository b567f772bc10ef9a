/*
 * Caches one storage row's icon and label, kept as the row's tag by StorageListAdapter.
 */
package com.almero.filemanager.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class StorageViewHolder {

    public ImageView icon;
    public TextView  text;
}
