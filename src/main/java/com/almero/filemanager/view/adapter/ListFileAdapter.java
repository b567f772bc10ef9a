/*
 * Binds FileItems into list rows through a view holder in each row's tag, showing a name, a
 * summary line and a date line. Folder rows get one of four decoded list icons, and file rows are
 * handed to the activity's thumbnail loader. loadIcons, called from the constructor, also starts
 * an ItemSummaryLoader. Its counts land in each item's thumb path as the summary and its virtual
 * path as the date, and trigger redraws. Depending on the host activity, rows gain copy markers,
 * highlight colours and check boxes whose state comes from the SparseBooleanArray given by
 * setCheckedItems.
 */
package com.almero.filemanager.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.filemanager.BaseFileActivity;
import com.almero.filemanager.FileChooser;
import com.almero.filemanager.FileChooserDocuments;
import com.almero.filemanager.Global;
import com.almero.filemanager.MainView;
import com.almero.filemanager.MultiFileChooser;
import com.almero.filemanager.MultiFolderChooser;
import com.almero.filemanager.R;
import com.almero.filemanager.ViewUnbinder;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.CustomCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListFileAdapter extends BaseFileAdapter {
    protected BaseFileActivity activity;
    /**
     * A row is added once per bind of a non-null item, so recycled rows appear repeatedly. release
     * unbinds them all.
     */
    private List weakViews = new ArrayList();
    private Bitmap folderIcon;
    private Bitmap favFolderIcon;
    private Bitmap emptyFolderIcon;
    private Bitmap favEmptyFolderIcon;
    private ItemSummaryLoader summaryLoader;
    /**
     * Check state by position, supplied by the activity. When it is null, check boxes may be shown
     * but their state and listener are not rebound.
     */
    SparseBooleanArray checkedItems;

    public ListFileAdapter(BaseFileActivity activity, int layoutResId, List items) {
        super(activity, layoutResId, items);
        this.activity = activity;
        loadIcons();
    }
    
    /**
     * The marker shows only if the item's remote path (host path plus "/" plus name) or local
     * absolute path equals an entry in MainView's copy paths. It is hidden when that list is empty
     * or the item is neither kind.
     */
    private void updateSelectionMark(ListViewHolder holder, FileItem item) {
        if(activity instanceof MainView) {
            if(((MainView) activity).getCopyPaths().size() > 0) {
                if(item.getObjectInfo() != null && global.getMtpHost().isStorageMode()) { // remote item
                    for(String path : (List<String>) ((MainView) activity).getCopyPaths()) {
                        if(path.equals(global.getMtpHost().getPath() + "/" + item.getName())) {
                            holder.wrapper.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            holder.wrapper.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if(item.getFile() != null && !global.getMtpHost().isStorageMode()) { // local file
                    for(String path : (List<String>) ((MainView) activity).getCopyPaths()) {
                        if(path.equals(item.getFile().getAbsolutePath())) {
                            holder.wrapper.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            holder.wrapper.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    holder.wrapper.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.wrapper.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * MultiFileChooser rows always get the plain empty or full folder icon, and every other host
     * uses the favourite variant for selected folders. Remote folders without a File use the plain
     * pair. A directory with neither keeps the recycled row's old image.
     */
    private void setIcon(ListViewHolder holder, FileItem item) {
        if(item.isDirectory()) {
            if(item.getFile() != null) {
                if(activity instanceof MultiFileChooser) {
                    if(item.isEmptyFolder()) {
                        holder.typeIcon.setImageBitmap(emptyFolderIcon);
                    } else {
                        holder.typeIcon.setImageBitmap(folderIcon);
                    }
                } else {
                    if(item.isEmptyFolder()) {
                        if(item.isSelected()) {
                            holder.typeIcon.setImageBitmap(favEmptyFolderIcon);
                        } else {
                            holder.typeIcon.setImageBitmap(emptyFolderIcon);
                        }
                    } else {
                        if(item.isSelected()) {
                            holder.typeIcon.setImageBitmap(favFolderIcon);
                        } else {
                            holder.typeIcon.setImageBitmap(folderIcon);
                        }
                    }
                }
            } else if(item.getObjectInfo() != null) {
                if(item.isEmptyFolder()) {
                    holder.typeIcon.setImageBitmap(emptyFolderIcon);
                } else {
                    holder.typeIcon.setImageBitmap(folderIcon);
                }
            }
        }
    }

    /**
     * Starts the summary loader before decoding the bitmaps, so counting is under way as soon as
     * the adapter exists. The loader's Handler binds to the calling thread's Looper, so this must
     * run on a thread that has one, normally the UI thread.
     */
    private void loadIcons() {
        summaryLoader = new ItemSummaryLoader((Global) context.getApplicationContext(), this,
                context.getString(R.string.files), context.getString(R.string.folders));
        summaryLoader.start(items);

        if(folderIcon == null) {
            folderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_folder_list);
        }
        if(favFolderIcon == null) {
            favFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_fav_folder_list);
        }
        if(emptyFolderIcon == null) {
            emptyFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_folder_list_empty);
        }
        if(favEmptyFolderIcon == null) {
            favEmptyFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_fav_folder_list_empty);
        }
    }
    
    /**
     * Returns null rather than throwing for a position at or past the end; with two items,
     * position 2 yields null.
     */
    public FileItem getFileItem(int position) {
        return this.items.size() > 0 && this.items.size() > position ?
                (FileItem) this.items.get(position) : null;
    }

    public void stopSummaryLoading() {
        this.summaryLoader.stop();
    }
    
    /**
     * Does not redraw; the new state is applied on the next getView.
     */
    public void setCheckedItems(SparseBooleanArray array) {
        this.checkedItems = array;
    }

    /**
     * Items whose summary is already set are skipped, so a restart after stopSummaryLoading counts
     * only the rest.
     */
    public void startSummaryLoading() {
        this.summaryLoader.start(this.items);
    }
    
    public BaseFileActivity getActivity() {
        return activity;
    }
    
    /**
     * Frees the four bitmaps, leaving the fields null, then unbinds every remembered row. Views
     * already collected come back null from their reference.
     */
    public void release() {
        if(folderIcon != null) {
            folderIcon.recycle();
            folderIcon = null;
        }
        if(favFolderIcon != null) {
            favFolderIcon.recycle();
            favFolderIcon = null;
        }
        if(emptyFolderIcon != null) {
            emptyFolderIcon.recycle();
            emptyFolderIcon = null;
        }
        if(favEmptyFolderIcon != null) {
            favEmptyFolderIcon.recycle();
            favEmptyFolderIcon = null;
        }
        for (WeakReference weakReference : (List<WeakReference>)weakViews) {
            View view = (View) weakReference.get();
            ViewUnbinder.unbind(view);
        }
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            ListViewHolder holder = new ListViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.attributeView = (TextView)convertView.findViewById(R.id.attribute);
            holder.dateView = (TextView)convertView.findViewById(R.id.last_modify_date);
            holder.typeIcon = (ImageView)convertView.findViewById(R.id.identy_img);
            holder.wrapper = convertView.findViewById(R.id.list_item_wrapper);

            convertView.setTag(holder);
        }
        ListViewHolder holder= 
                (ListViewHolder)convertView.getTag();
        
        FileItem item = getFileItem(position);
        if(item != null) {
            // Folder icons come from setIcon, while file icons are left to the activity along with
            // the row position.
            if(item.isDirectory()) {
                setIcon(holder, item);
            } else {
                activity.loadThumbnail(holder.typeIcon, item, position);
            }
            holder.nameView.setText(getDisplayName(item));
            // The summary worker stores its count or size text in the thumb path and the formatted
            // date in the virtual path. Both stay null until it reaches this item.
            holder.attributeView.setText(item.getThumbPath());
            holder.dateView.setText(item.getVirtualPath());
            
            // The two detail lines appear only in MainView with the detail view setting on. GONE
            // removes their space, so rows shrink.
            if(global.getAppSettings().isDetailView() && activity instanceof MainView) {
                holder.attributeView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.VISIBLE);
            } else {
                holder.attributeView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);
            }
            if(activity instanceof MainView) {
                if(item.isMarked()) {
                    holder.nameView.setTextColor(activity.getResources().getColorStateList(R.drawable.text_new_selector));
                } else {
                    if(((MainView) activity).getCachedList().contains(item)) {
                        holder.nameView.setTextColor(activity.getResources().getColorStateList(R.drawable.text_new_selector));
                    } else {
                        if(((MainView) activity).getFocusItems().contains(item)) {
                            holder.nameView.setTextColor(activity.getResources().getColorStateList(R.drawable.text_new_selector));
                        } else {
                            holder.nameView.setTextColor(activity.getResources().getColorStateList(R.drawable.list_main_text_1stline_selector));
                        }
                    }
                }
                updateSelectionMark(holder, item);
                
                // The check box and its area are looked up on every bind, not cached in the
                // holder.
                CustomCheckBox backup = (CustomCheckBox) convertView.findViewById(R.id.check_box);
                RelativeLayout backupLayout = (RelativeLayout) convertView.findViewById(R.id.check_area);
                // Check boxes show only while MainView's static mode equals 2.
                if(MainView.currentMode == 2) {
                    backup.setVisibility(View.VISIBLE);
                    backupLayout.setVisibility(View.VISIBLE);
                    
                    if (checkedItems != null) {
                        if(activity != null) {
                            backup.setOnCheckedChangeListener(activity);
                        }
                        // The index tells the activity's listener which row changed. A position
                        // absent from checkedItems reads as false.
                        backup.setIndex(position);
                        backup.setChecked(checkedItems.get(position));
                    }
                } else {
                    backup.setVisibility(View.GONE);
                    backupLayout.setVisibility(View.GONE);
                }
            } else if(activity instanceof FileChooser) {
                // FileChooser rows leave the check box visibility as the layout or the row's
                // previous binding set it.
                holder.wrapper.setVisibility(View.INVISIBLE);
            } else if(activity instanceof MultiFileChooser) {
                holder.wrapper.setVisibility(View.INVISIBLE);

                CustomCheckBox backup = (CustomCheckBox) convertView.findViewById(R.id.check_box);
                RelativeLayout backupLayout = (RelativeLayout) convertView.findViewById(R.id.check_area);
                // Only files can be ticked in the multi-file chooser.
                if(item.isDirectory()) {
                    backup.setVisibility(View.GONE);
                    backupLayout.setVisibility(View.GONE);
                } else {
                    backup.setVisibility(View.VISIBLE);
                    backupLayout.setVisibility(View.VISIBLE);
                }
                if (checkedItems != null) {
                    if(activity != null) {
                        backup.setOnCheckedChangeListener(activity);
                    }
                    backup.setIndex(position);
                    backup.setChecked(checkedItems.get(position));
                }
            } else if(activity instanceof MultiFolderChooser) {
                holder.wrapper.setVisibility(View.INVISIBLE);

                CustomCheckBox backup = (CustomCheckBox) convertView.findViewById(R.id.check_box);
                RelativeLayout backupLayout = (RelativeLayout) convertView.findViewById(R.id.check_area);
                // Only folders can be ticked in the multi-folder chooser.
                if(item.isDirectory()) {
                    backup.setVisibility(View.VISIBLE);
                    backupLayout.setVisibility(View.VISIBLE);
                } else {
                    backup.setVisibility(View.GONE);
                    backupLayout.setVisibility(View.GONE);

                }
                if (checkedItems != null) {
                    if(activity != null) {
                        backup.setOnCheckedChangeListener(activity);
                    }
                    backup.setIndex(position);
                    // Selected folders are shown ticked and locked. Others follow checkedItems and
                    // stay editable, which also re-enables a box recycled from a locked row.
                    if(item.isSelected()) {
                        backup.setChecked(true);
                        backup.setEnabled(false);
                    } else {
                        backup.setChecked(checkedItems.get(position));
                        backup.setEnabled(true);
                    }
                }
            } else if(activity instanceof FileChooserDocuments) {
                holder.wrapper.setVisibility(View.INVISIBLE);

                CustomCheckBox backup = (CustomCheckBox) convertView.findViewById(R.id.check_box);
                RelativeLayout backupLayout = (RelativeLayout) convertView.findViewById(R.id.check_area);
                // Check boxes appear only in the documents chooser's multi mode.
                if(((FileChooserDocuments) activity).isMultiMode()) {
                    backup.setVisibility(View.VISIBLE);
                    backupLayout.setVisibility(View.VISIBLE);
                    
                    if (checkedItems != null) {
                        if(activity != null) {
                            backup.setOnCheckedChangeListener(activity);
                        }
                        backup.setIndex(position);
                        backup.setChecked(checkedItems.get(position));
                    }
                } else {
                    backup.setVisibility(View.GONE);
                    backupLayout.setVisibility(View.GONE);
                }
            }
            weakViews.add(new WeakReference(convertView));
        }
        return convertView;
    }

}
