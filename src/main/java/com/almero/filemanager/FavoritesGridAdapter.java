/*
 * Supplies grid cells for the favorites screen, reading each path by position from
 * FavoritesView.favoritePaths rather than from the list given to the constructor. Each cell shows
 * only the last path segment. Every view handed out is also held weakly in a list, so that
 * recycleViews can pass them to ViewUnbinder later.
 */
package com.almero.filemanager;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class FavoritesGridAdapter extends ArrayAdapter {
    /**
     * One entry is added per getView call, so recycled views appear more than once.
     */
    private List<WeakReference<View>> weakViews = new ArrayList<WeakReference<View>>();

        private LayoutInflater inflater;
        private int layoutRes;
        SparseBooleanArray checkedItems;
        final FavoritesView favorites;
	
	public FavoritesGridAdapter(FavoritesView fav, Context context,
			int textViewResourceId, List items) {
		super(context, textViewResourceId, items);
		favorites = fav;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = textViewResourceId;
	}
	
    /**
     * Replaces each occurrence of oldName in path with newName, scanning left to right without
     * overlap. For example, path "/r/a", oldName "/r" and newName "[R]" give "[R]/a". With no
     * match, last stays 0 and path is returned as is. oldName must be non-empty, since an empty
     * string matches at last on every pass.
     */
    private String replaceRootPath(String path, String oldName, String newName)  {
        StringBuffer sb = new StringBuffer();
        int last = 0;
        int index = 0;
        while ((index = path.indexOf(oldName, last)) >= 0)  {
            sb.append(path.substring(last, index ));
            sb.append(newName);
            last = index + oldName.length();
        }
        if (last == 0) 
            sb.append(path);
        else if (last < path.length())
            sb.append(path.substring(last));
        return sb.toString();        
    }
    
    /**
     * Throws IndexOutOfBoundsException when position is past the end of favoritePaths.
     */
    public String getPath(int position){
        return (String) (favorites.favoritePaths.get(position));
    }
    
    public void recycleViews(){
        for(final WeakReference<View> weakView : weakViews){
            // An entry whose view has been collected yields null here, and that null is passed on
            // as is.
            ViewUnbinder.unbind(weakView.get());
        }
    }
    public void setCheckedItems(SparseBooleanArray items){
        checkedItems = items;
    }
    
	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A recycled view is refilled rather than inflated again.
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
        }
        String path = getPath(index);
        String fileRoot = null;

        TextView fileName = (TextView)view.findViewById(R.id.name_griditem);

        // Roots are tried in order: internal, then external, and only when
        // Global.isStorageEnabled(0) is true, the OTG root.
        if (path.contains(favorites.app.getSearchEngine().getInternalRoot())) {
            fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getInternalRoot(), String.format(favorites.getString(R.string.internal_pathform), favorites.app.getSearchEngine().getInternalRoot()));
        } else if (path.contains(favorites.app.getSearchEngine().getExternalRoot())) {
            fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getExternalRoot(), String.format(favorites.getString(R.string.external_pathform), favorites.app.getSearchEngine().getExternalRoot()));
        } else if (Global.isStorageEnabled(0)) {
            if (path.contains(favorites.app.getSearchEngine().getOtgRoot())) {
                fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getOtgRoot(), String.format(favorites.getString(R.string.otg_pathform), favorites.app.getSearchEngine().getOtgRoot()));
            }
        } 
        
        // For "/sdcard/Music", posn is 7 and the cell shows "Music". When the only slash is at
        // index 0, or there is none, the text is left unchanged.
        int posn = getPath(index).lastIndexOf("/");
        if (posn > 0) {
            fileName.setText(getPath(index).substring(posn + 1));
        }
        weakViews.add(new WeakReference<View>(view));
        return view;
        
    }
}
