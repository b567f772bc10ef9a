/*
 * Binds FileItems into grid cells, using a view holder kept in each cell's tag. Folders get one of
 * four bitmap icons decoded per adapter, chosen by emptiness and the item's selected flag. Files
 * are handed to the activity's thumbnail loader. An ItemSummaryLoader started in the constructor
 * fills in folder counts and file sizes in the background and triggers redraws as they arrive;
 * stopSummaryLoading and startSummaryLoading stop and restart it. Under MainView, names are
 * recoloured and a marker shows on items in its copy list, and release recycles the bitmaps and
 * unbinds every cell bound so far.
 */
package com.almero.filemanager.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.filemanager.BaseFileActivity;
import com.almero.filemanager.FileChooser;
import com.almero.filemanager.MainView;
import com.almero.filemanager.MultiFileChooser;
import com.almero.filemanager.R;
import com.almero.filemanager.ViewUnbinder;
import com.almero.filemanager.search.engine.FileItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GridFileAdapter extends BaseFileAdapter {
    /**
     * Holds weak references to cells returned from getView, one added per bind of a non-null item,
     * so the same view can appear many times. release walks them.
     */
    private List weakViews = new ArrayList();
    private BaseFileActivity activity;
    private Bitmap folderIcon;
    private Bitmap favFolderIcon;
    private Bitmap emptyFolderIcon;
    private Bitmap favEmptyFolderIcon; 
    private ItemSummaryLoader summaryLoader = null;
    
    public GridFileAdapter(BaseFileActivity activity, int layoutResId, List items) {
        super(activity, layoutResId, items);
        this.activity = activity;
        // The loader's Handler binds to the constructing thread's Looper, so the adapter must be
        // built on a thread that has one, normally the UI thread. Counting begins at once on the
        // list passed in.
        this.summaryLoader = new ItemSummaryLoader(activity.getApp(), this, context.getString(R.string.files), context.getString(R.string.folders));
        this.summaryLoader.start(items);
        
        // Each instance decodes its own copies of the four folder bitmaps, and only release frees
        // them.
        if(folderIcon == null) {
            folderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_folder);
        }
        if(favFolderIcon == null) {
            favFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_fav_folder_grid);
        }
        if(emptyFolderIcon == null) {
            emptyFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_folder_empty);
        }
        if(favEmptyFolderIcon == null) {
            favEmptyFolderIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_fav_folder_empty);
        }
    }
    
    /**
     * Shows the wrapper marker when the item is among MainView's copy paths. Remote items are
     * compared as the host's current path plus "/" plus the name, and local ones by absolute file
     * path. The loop hides the marker on each mismatch and shows it and stops on the first match,
     * so it ends visible only if some path matched. Other activities are left alone here; getView
     * hides the marker for them.
     */
    private void updateSelectionMark(GridViewHolder holder, FileItem item) {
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
     * Only directories get an icon here. FileChooser always uses the plain empty or full folder,
     * while other activities use the favourite variant when the item is selected. Remote folders,
     * which have object info but no File, use the plain pair. A directory with neither keeps
     * whatever image the recycled cell last showed.
     */
    private void setIcon(GridViewHolder holder, FileItem item) {
        if(item.isDirectory()) {
            if(item.getFile() != null) {
                if(activity instanceof FileChooser) {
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
     * Returns null instead of throwing when position is past the end, for example position 3 of a
     * three-item list. A negative position still throws.
     */
    public FileItem getFileItem(int position) {
        return this.items.size() > 0 && this.items.size() > position ?
                (FileItem) this.items.get(position) : null;
    }

    public void stopSummaryLoading() {
        this.summaryLoader.stop();
    }

    /**
     * Restarts from the current list. The worker skips items whose summary text is already set, so
     * only missing ones are counted.
     */
    public void startSummaryLoading() {
        this.summaryLoader.start(this.items);
    }

    /**
     * Afterwards the bitmap fields are null, so later folder binds would set no image.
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
        // Views already garbage-collected come back as null from get().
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
        // Inflates and looks up child views only for new cells. Recycled cells reuse the holder in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            
            GridViewHolder holder = new GridViewHolder();
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_griditem);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_griditem);
            holder.wrapper = convertView.findViewById(R.id.list_item_wrapper);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.type_thumbnail);
            convertView.setTag(holder);
        }
        GridViewHolder holder = (GridViewHolder) 
                convertView.getTag();
        
        FileItem item = getFileItem(position);
        if(item != null) {
            // The thumbnail is hidden for folders because a recycled cell may still show a file's
            // thumbnail.
            if(item.isDirectory()) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
                holder.typeIcon.setVisibility(View.VISIBLE);
                setIcon(holder, item);
            } else {
                // Files leave both image views to the activity, which also receives the position.
                activity.loadThumbnailWithFrame(holder.typeIcon, holder.thumbnail, item, position);
            }
            holder.nameView.setText(getDisplayName(item));
            // Marked items, items in MainView's cached list and focused items all get the
            // highlight text colours. Everything else gets the normal ones.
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
                            holder.nameView.setTextColor(activity.getResources().getColorStateList(R.drawable.list_text_1stline_selector));
                        }
                    }
                }
                updateSelectionMark(holder, item);
            } else if(activity instanceof FileChooser) {
                // Outside MainView the copy marker is never shown.
                holder.wrapper.setVisibility(View.INVISIBLE);
            } else if(activity instanceof MultiFileChooser) {
                holder.wrapper.setVisibility(View.INVISIBLE);
            } else {
                holder.wrapper.setVisibility(View.INVISIBLE);
            }
            weakViews.add(new WeakReference(convertView));
        }
        return convertView;
    }

}
