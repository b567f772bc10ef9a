/*
 * Serves a file list to Android list and grid views, keeping the raw item list, a layout inflater
 * and the app-wide Global taken from the application context. Count, item and id come straight
 * from that list. Subclasses supply getView and call getDisplayName to hide file extensions when
 * the settings turn them off.
 */
package com.almero.filemanager.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.almero.filemanager.Global;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.zip.ZipItem;

import java.util.List;

public abstract class BaseFileAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final Context context;
    protected final int layoutResId;
    protected final Global global;
    /**
     * Untyped list whose elements subclasses cast to FileItem or ZipItem. setItems swaps it
     * without notifying, so callers must call notifyDataSetChanged themselves.
     */
    protected List items;

    public BaseFileAdapter(Context context, int layoutResId, List items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutResId = layoutResId;
        // The cast requires the application class to be Global.
        this.global = (Global) context.getApplicationContext();
    }

    /**
     * Strips the text after the last dot for non-directories when the extension setting is off, so
     * "notes.tar.gz" becomes "notes.tar". A name with no dot is returned unchanged.
     */
    protected String getDisplayName(ZipItem item) {
        String name = item.getName();
        int endIndex = name.lastIndexOf(".");
        if (!item.isDirectory() && endIndex != -1 && !global.getAppSettings().isFileExtension()) {
            name = name.substring(0, endIndex);
        }
        return name;
    }

    /**
     * Works like the ZipItem version, but also strips when the item's File is set and no longer
     * exists, even for a directory. A missing folder named "a.b" displays as "a".
     */
    protected String getDisplayName(FileItem item) {
        String name = item.getName();
        int endIndex = name.lastIndexOf(".");
        if (!item.isDirectory() && endIndex != -1 && !global.getAppSettings().isFileExtension()) {
            name = name.substring(0, endIndex);
        } else
        if (item.getFile() != null && !item.getFile().exists() && endIndex != -1 && !global.getAppSettings().isFileExtension()) {
            name = name.substring(0, endIndex);
        }
        return name;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }
}
