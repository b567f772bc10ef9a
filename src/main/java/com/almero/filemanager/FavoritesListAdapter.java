/*
 * Builds the favorites list rows from FavoritesView.favoritePaths, each showing the file name and
 * a path label, plus a check box when choiceMode is 1. Check state lives in a SparseBooleanArray
 * supplied through setCheckedItems. setChecked writes to it and can forward the change to the
 * ListTouchHandler set through setCheckListener. Each row's check box gets a CheckBoxKeyListener
 * bound to the row index, which calls back into setChecked and isChecked. Views handed out are
 * held weakly so recycleViews can unbind them.
 */
package com.almero.filemanager;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.filemanager.view.CustomCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class FavoritesListAdapter extends ArrayAdapter {
    private List<WeakReference<View>> weakViews = new ArrayList<WeakReference<View>>();

	private LayoutInflater inflater;
	private int layoutRes;
	/**
	 * Null until setCheckedItems is called; the check methods below then do nothing or report
	 * false.
	 */
	SparseBooleanArray checkedItems;
	private ListTouchHandler checkListener;
	final FavoritesView favorites;
	
	public FavoritesListAdapter(FavoritesView fav, Context context,
			int textViewResourceId, List items) {
		super(context, textViewResourceId, items);
		favorites = fav;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = textViewResourceId;
	}
	
    /**
     * Replaces each occurrence of oldName in path with newName, left to right without overlap. For
     * example, "/r/a" with "/r" to "[R]" gives "[R]/a". When nothing matches, the path is returned
     * whole. oldName must be non-empty or the loop never advances.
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
    
    public String getPath(int position){
        return (String) (favorites.favoritePaths.get(position));
    }
    
    public void recycleViews(){
        for(final WeakReference<View> weakView : weakViews){
            ViewUnbinder.unbind(weakView.get());
        }
    }
    
    
	/**
	 * The listener receives the value read back from the array, and is only called when notify is
	 * true and a listener is set.
	 */
	public void setChecked(int position, boolean value, boolean notify) {
		if (checkedItems != null) {
			checkedItems.put(position, value);
			
			if(notify && checkListener != null){
				checkListener.checkItem(position, checkedItems.get(position));
			}
		}
	}
	
	public void setCheckedItems(SparseBooleanArray items){
		checkedItems = items;
	}
	

	public void setCheckListener(ListTouchHandler handler) {
		this.checkListener = handler;
	}

	/**
	 * False both when no array is set and when the position was never written.
	 */
	public boolean isChecked(int position) {
		return checkedItems != null ? checkedItems.get(position) : false;
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
        }
        String path = getPath(index);
        String description = null;
        String fileRoot = null;

        TextView fileName = (TextView)view.findViewById(R.id.name_favo);
        TextView filePath = (TextView)view.findViewById(R.id.path_favo);
        CustomCheckBox check = (CustomCheckBox)view.findViewById(R.id.check_box);
        // The screen itself handles check changes, and setIndex tells it which row the box belongs
        // to.
        check.setOnCheckedChangeListener(favorites);
        check.setIndex(index);
        RelativeLayout checkArea = (RelativeLayout)view.findViewById(R.id.check_area);

        // When no root matches, fileRoot stays null and the path label is set to null.
        if (path.contains(favorites.app.getSearchEngine().getInternalRoot())) {
            fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getInternalRoot(), String.format(favorites.getString(R.string.internal_pathform), favorites.app.getSearchEngine().getInternalRoot()));
        } else if (path.contains(favorites.app.getSearchEngine().getExternalRoot())) {
            fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getExternalRoot(), String.format(favorites.getString(R.string.external_pathform), favorites.app.getSearchEngine().getExternalRoot()));
        } else if (Global.isStorageEnabled(0)) {
            if (path.contains(favorites.app.getSearchEngine().getOtgRoot())) {
                fileRoot = replaceRootPath(path, favorites.app.getSearchEngine().getOtgRoot(), String.format(favorites.getString(R.string.otg_pathform), favorites.app.getSearchEngine().getOtgRoot()));
            }
        } 
        description = fileRoot;
        filePath.setText(description);
        
		if(favorites.choiceMode == 1){
			check.setVisibility(View.VISIBLE);
			checkArea.setVisibility(View.VISIBLE);
			
			// Check boxes keep their state from checkedItems, so a recycled row does not show
			// another row's check.
			if(checkedItems != null){
				check.setChecked(checkedItems.get(index));
			}
			
			//this is to ensure the clicks reach the list view.
			check.setClickable(false);
			// A new listener is bound on each call, because a recycled view may now stand for a
			// different index.
			check.setOnKeyListener(new CheckBoxKeyListener(this, index));
		} else {
			// GONE, not INVISIBLE, so the row collapses the space the check area took.
			check.setVisibility(View.GONE);
			checkArea.setVisibility(View.GONE);
		}

                // For "/storage/Docs", the name shown is "Docs". When the only slash is at index
                // 0, or there is none, the name text keeps its previous value.
                int posn = getPath(index).lastIndexOf("/");
                if (posn > 0) {
                    fileName.setText(getPath(index).substring(posn + 1));
                }
                weakViews.add(new WeakReference<View>(view));
                return view;

    }
	
}
