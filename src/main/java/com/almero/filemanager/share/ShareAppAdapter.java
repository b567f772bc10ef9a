/*
 * Supplies rows for a share-target chooser from parallel arrays of labels and icons. The row count
 * is fixed from labels.length at construction, so icons must be at least as long. getView inflates
 * or reuses a row and fills the label in white. It shows the icon or an empty image, then records
 * the row in a weak-reference list. getItem returns null, so callers map positions back to targets
 * by index themselves.
 */
package com.almero.filemanager.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.filemanager.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareAppAdapter extends BaseAdapter {

    private int count = 0;
    private List weakViews = new ArrayList();
    private CharSequence[] labels;
    private Drawable[] icons;
    private Context context;

    public ShareAppAdapter(Context context, CharSequence[] labels, Drawable[] icon) {
        this.context = context;
        this.labels = labels;
        this.icons = icon;
        // Later changes to the array length are not seen; the count is read once here.
        count = this.labels.length;
    }
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Inflated with no parent, so the row layout's own size parameters are not applied
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.file_shared_item,
                    null);
        } else {
            view = convertView;
        }

        if (view != null) {
            TextView title = null;
            ImageView icon = null;
            title = (TextView)view.findViewById(R.id.shared_text);
            icon = (ImageView)view.findViewById(R.id.shared_icon);

            title.setText(labels[position]);
            title.setTextColor(Color.WHITE);

            // A null icon clears whatever image a recycled row showed before.
            if(null != icons[position]) {
                icon.setImageDrawable(icons[position]);
            } else {
                icon.setImageDrawable(null);
            }
            // Weak references let rows be collected; every call adds an entry, recycled rows
            // included, so the list keeps growing.
            weakViews.add(new WeakReference(view));
        }

        return view;
    }

}
