/*
 * Binds zip archive entries into grid cells that show an icon and a display name. Directories
 * share a folder bitmap decoded in the constructor; other entries get an icon that ZipFileView
 * loads from the extension alone. Every bound cell is tracked by weak reference so release can
 * recycle the bitmap and pass each tracked view to ViewUnbinder. release belongs after the grid
 * stops binding, because it leaves folderIcon null.
 */
package com.almero.filemanager.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.filemanager.R;
import com.almero.filemanager.ViewUnbinder;
import com.almero.filemanager.ZipFileView;
import com.almero.filemanager.zip.ZipItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipGridAdapter extends BaseFileAdapter {

    private Bitmap folderIcon;

    private ZipFileView zipFileView;
    private List viewReferences = new ArrayList();

    public ZipGridAdapter(ZipFileView zipFileView2, int ui, List data) {
        super(zipFileView2, ui, data);
        this.zipFileView = zipFileView2;
        // The bitmap is decoded from the activity's resources once per adapter instance and shared
        // by every directory cell.
        if (folderIcon == null) {
            folderIcon = BitmapFactory.decodeResource(zipFileView2.getResources(), R.drawable.icon_folder);
        }
    }

    public ZipItem getFileItem(int position) {
        // Items must be ZipItem, and position indexes the list directly.
        return (ZipItem) items.get(position);
    }

    public void release() {
        // Nulling the field after recycling means a second release sees null and does not recycle
        // the bitmap again.
        if (folderIcon != null) {
            folderIcon.recycle();
            folderIcon = null;
        }
        // Each reference is passed as its current referent, which is null once the view has been
        // collected.
        for (Iterator iter = viewReferences.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            ViewUnbinder.unbind((View) ref.get());
        }
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        GridViewHolder2 gridViewHolder;

        // New cells are inflated and their four views cached in a GridViewHolder2 tag; recycled
        // cells reuse that tag.
        if (v == null) {
            v = inflater.inflate(layoutResId, parent, false);
            gridViewHolder = new GridViewHolder2();

            // Set the icon
            gridViewHolder.typeIcon = (ImageView) v.findViewById(R.id.type_griditem);
            // Set the name TextView
            gridViewHolder.nameText = (TextView) v.findViewById(R.id.name_griditem);
            // Wrapper that contains all the elements
            gridViewHolder.wrapper = v.findViewById(R.id.list_item_wrapper);
            // Thumbnail image
            gridViewHolder.thumbnail = (ImageView) v.findViewById(R.id.type_thumbnail);
            v.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder2) v.getTag();
        }

        ZipItem fileItem = getFileItem(position);
        // Thumbnail icon
        if (fileItem.isDirectory()) {
            gridViewHolder.typeIcon.setImageBitmap(folderIcon);
        } else {
            zipFileView.loadThumbnail(gridViewHolder.typeIcon, fileItem.getExtension());
        }
        // Name TextView
        gridViewHolder.nameText.setText(getDisplayName(fileItem));
        // Keep the wrapper invisible initially
        gridViewHolder.wrapper.setVisibility(View.INVISIBLE);
        // Every bind appends a new reference, even for a recycled cell already listed, so the list
        // grows with each call.
        viewReferences.add(new WeakReference(v));
        return v;
    }

}
