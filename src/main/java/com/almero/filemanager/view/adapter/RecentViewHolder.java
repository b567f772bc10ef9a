/*
 * Caches the views of one recent-list row, which contains both a date-title section and a file
 * section. RecentFileAdapter keeps it as the row's tag and toggles which section is visible.
 */
package com.almero.filemanager.view.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.filemanager.view.CustomCheckBox;

class RecentViewHolder {
    // Date title
    public RelativeLayout dateTitleLayout;
    public TextView dateTitleText;
    public ImageView dateArrow;
    // File items
    public LinearLayout fileListItem;
    public TextView nameText;
    public TextView sizeText;
    public TextView lastModifyDateText;
    public ImageView identityImage;
    public RelativeLayout checkArea;
    public CustomCheckBox checkBox;
}
