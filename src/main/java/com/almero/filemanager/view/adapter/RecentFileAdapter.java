/*
 * Binds the recent-files list, where each item is either a virtual date header or a file row, into
 * one reused layout that switches between a title section and a file section. Headers show their
 * virtual path and an arrow reflecting the expanded state. File rows show a thumbnail, name and
 * text fields, plus a checkbox while selection mode is on. An ItemSummaryLoader built with the
 * localized files and folders labels is started over the items by updateSections and stopped by
 * refresh. Each row gets a touch listener that tells the RecentView which kind of row was pressed.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.filemanager.R;
import com.almero.filemanager.RecentView;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.CustomCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecentFileAdapter extends BaseFileAdapter {

    /**
     * When true, getView shows a checkbox on file rows; header rows never get one.
     */
    private boolean selectionMode = false;
    RecentView recentView;
    private List viewReferences = new ArrayList();
    private ItemSummaryLoader summaryLoader;

    public RecentFileAdapter(RecentView recentFileView, int resFileListItem, List items) {
        super(recentFileView, resFileListItem, items);
        this.recentView = recentFileView;
        // The loader receives this adapter and the two localized labels; it only runs once
        // updateSections starts it over the current items.
        this.summaryLoader = new ItemSummaryLoader(recentFileView.getAppGlobal(), this,
            recentFileView.getString(R.string.files), recentFileView.getString(R.string.folders));
    }

    /**
     * Stops the summary loader
     */
    public void refresh() {
        summaryLoader.stop();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void updateSections() {
        summaryLoader.start(items);
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null, which getView treats as nothing to bind, returning the row
        // untouched.
        return (items.size() > 0  && items.size() >= position)? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentViewHolder holder;
        View view = convertView;
        // A new row is inflated and its child views cached in a RecentViewHolder tag; a recycled
        // row reuses that tag. Every visibility, text and listener below must therefore be set on
        // every call.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            holder = new RecentViewHolder();
            holder.dateTitleLayout = (RelativeLayout) view.findViewById(R.id.date_title);
            holder.dateTitleText = (TextView) view.findViewById(R.id.date_title_text);
            holder.dateArrow = (ImageView) view.findViewById(R.id.date_arrow);
            holder.fileListItem = (LinearLayout) view.findViewById(R.id.file_list_item);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.sizeText = (TextView) view.findViewById(R.id.size);
            holder.lastModifyDateText = (TextView) view.findViewById(R.id.last_modify_date);
            holder.identityImage = (ImageView) view.findViewById(R.id.identy_img);
            holder.checkArea = (RelativeLayout) view.findViewById(R.id.check_area);
            holder.checkBox = (CustomCheckBox) view.findViewById(R.id.check_box);
            view.setTag(holder);
        } else {
            holder = (RecentViewHolder) view.getTag();
        }
        FileItem item = (FileItem) getItem(position);
        if (item != null) {
            // Virtual items are date headers, so only the title section is shown and the file
            // section is hidden, since one layout holds both.
            if (item.isVirtual()) {
                holder.dateTitleLayout.setVisibility(View.VISIBLE);
                holder.fileListItem.setVisibility(View.GONE);
                holder.dateTitleText.setText(item.getVirtualPath());
                if (item.isExpanded()) {
                    holder.dateArrow.setImageResource(R.drawable.pt_separator_arrow_down);
                } else {
                    holder.dateArrow.setImageResource(R.drawable.pt_separator_arrow_up);
                }
                // A new listener is set on every bind because a recycled view can switch between
                // header and file row; header touches report choice mode 0.
                view.setOnTouchListener(new RecentItemTouchListener(this));
            } else {
                holder.dateTitleLayout.setVisibility(View.GONE);
                holder.fileListItem.setVisibility(View.VISIBLE);
                // Icon display
                recentView.loadThumb(holder.identityImage, item, position);
                // Name display
                holder.nameText.setText(getDisplayName(item));
                // sizeText is filled from the item's thumb path and lastModifyDateText from its
                // virtual path; only sizeText depends on the detail-view setting below.
                holder.sizeText.setText(item.getThumbPath());
                // Last modify date display
                holder.lastModifyDateText.setText(item.getVirtualPath());
                // The setting is read on every bind, so recycled rows follow a changed setting.
                if (global.getAppSettings().isDetailView()) {
                    holder.sizeText.setVisibility(View.VISIBLE);
                } else {
                    holder.sizeText.setVisibility(View.GONE);
                }
                // Weak references keep this list from holding views alive. Each view is kept once,
                // and cleared references are dropped.
                addViewReference(view);

                // File-row touches report choice mode 3 instead of the header's 0.
                view.setOnTouchListener(new RecentSelectTouchListener(this));
            }
            // Every case other than a file row in selection mode hides both the check area and the
            // checkbox, so a recycled row never keeps a stale checkbox.
            if (!item.isVirtual() && selectionMode) {
                holder.checkArea.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setIndex(position);
                if (item.isChecked()) {
                    holder.checkBox.setIndex(position);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // The checkbox cannot take focus, leaving focus with the row itself.
                holder.checkBox.setFocusable(false);
            } else {
                holder.checkArea.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * The list is walked from the end so removing a cleared entry does not shift indexes still to
     * be visited. The walk returns as soon as the view is found, leaving lower indexes unpruned.
     * For example, with [A, cleared, B] and view A: index 2 keeps B, index 1 is removed, and index
     * 0 matches A and returns, so nothing is added.
     */
    private void addViewReference(View view) {
        for (int i = viewReferences.size() - 1; i >= 0; i--) {
            Object referent = ((WeakReference) viewReferences.get(i)).get();
            if (referent == null) {
                viewReferences.remove(i);
            } else if (referent == view) {
                return;
            }
        }
        viewReferences.add(new WeakReference(view));
    }

}
