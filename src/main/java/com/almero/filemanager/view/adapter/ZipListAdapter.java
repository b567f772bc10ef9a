/*
 * Binds zip archive entries into list rows showing an icon, a display name and an attribute line.
 * For a directory, the attribute line counts its folders and files through the ZipFileView
 * browser, and the icon is a folder bitmap decoded in the constructor. For a file, it shows the
 * ZipEntry size formatted by CapacityView, with an icon loaded by extension. The attribute line is
 * visible only in detail view. Bound rows are weak-referenced so release can recycle the bitmap
 * and unbind them.
 */
package com.almero.filemanager.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.filemanager.CapacityView;
import com.almero.filemanager.R;
import com.almero.filemanager.ViewUnbinder;
import com.almero.filemanager.ZipFileView;
import com.almero.filemanager.zip.ZipItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipListAdapter extends BaseFileAdapter {
    private Bitmap folderIcon;
    private List viewReferences = new ArrayList();
    private ZipFileView zipFileView;

    public ZipListAdapter(ZipFileView zipFileView2, int ui, List data) {
        super(zipFileView2, ui, data);
        this.zipFileView = zipFileView2;
        // The list-style folder bitmap is decoded once per adapter instance and reused for every
        // directory row.
        if (folderIcon == null) {
            folderIcon = BitmapFactory.decodeResource(zipFileView2.getResources(), R.drawable.icon_folder_list);
        }
    }

    public ZipItem getFileItem(int position) {
        return (ZipItem) items.get(position);
    }

    public void release() {
        // Nulling after recycling stops a repeated release from recycling the same bitmap twice;
        // each tracked view, or null if collected, then goes to ViewUnbinder.
        if (folderIcon != null) {
            folderIcon.recycle();
            folderIcon = null;
        }
        for (Iterator iter = viewReferences.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            ViewUnbinder.unbind(((View) ref.get()));
        }
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ZipListViewHolder listViewHolder;

        // New rows are inflated and their views cached in a ZipListViewHolder tag; recycled rows
        // reuse the tag.
        if (v == null) {
            v = inflater.inflate(layoutResId, parent, false);
            listViewHolder = new ZipListViewHolder();

            listViewHolder.nameText = (TextView) v.findViewById(R.id.name);
            listViewHolder.attributeText = (TextView) v.findViewById(R.id.attribute);
            listViewHolder.icon = (ImageView) v.findViewById(R.id.identy_img);
            listViewHolder.wrapper = v.findViewById(R.id.list_item_wrapper);

            v.setTag(listViewHolder);
        } else {
            listViewHolder = (ZipListViewHolder) v.getTag();
        }

        String attr="";
        ZipItem item = getFileItem(position);
        if (item.isDirectory()) {
            // Number of files and folders inside the directory
            int [] counts = zipFileView.getBrowser().countEntries(item.getPath());
            // Index 0 of the counts is read as the folder count and index 1 as the file count.
            int nFolders = 0;
            int nFiles = 0;
            nFolders += counts[0];
            nFiles += counts[1];
            String attr1 = "";
            // The file part is written for any non-negative count, zero included, while the
            // folders part is appended only when positive. For example, counts {2, 5} give "5
            // files, 2 folders" and {0, 3} give "3 files", using the localized labels.
            if (nFiles>=0) {
               attr1 = nFiles + " " + context.getString(R.string.files);
            }
            if (nFolders>0) {
               attr = attr1 + ", " + nFolders + " " + context.getString(R.string.folders);
            } else {
                attr=attr1;
            }
            // Icon
            listViewHolder.icon.setImageBitmap(folderIcon);
        } else {
            // Size information
            attr = CapacityView.formatSize(item.getZipEntry().getSize());
            // Icon
            zipFileView.loadThumbnail(listViewHolder.icon, item.getExtension());
        }
        // Display name
        listViewHolder.nameText.setText(getDisplayName(item));
        // Size or item count information
        listViewHolder.attributeText.setText(attr);
        // The detail-view setting is read on every bind, so recycled rows follow the current
        // setting.
        if (global.getAppSettings().isDetailView()) {
            listViewHolder.attributeText.setVisibility(View.VISIBLE);
        } else {
            listViewHolder.attributeText.setVisibility(View.GONE);
        }
        // Keep the wrapper invisible initially
        listViewHolder.wrapper.setVisibility(View.INVISIBLE);
        // Every bind appends a new reference, recycled rows included, so the list grows with each
        // call.
        viewReferences.add(new WeakReference(v));
        return v;
    }

}
