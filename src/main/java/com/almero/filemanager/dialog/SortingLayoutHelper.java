/*
 * Supplies the labels and counts the sorting picker shows, and derives a layout mode from theme
 * attributes. The static getLayoutMode reads three boolean theme attributes, and isSplitMode
 * classifies its result. The instance methods depend on sortMode, which stays 0 until setSortMode
 * is called, so by default counts and names cover all four sort types.
 */
package com.almero.filemanager.dialog;

import android.content.Context;
import android.util.TypedValue;

import com.almero.filemanager.R;

public class SortingLayoutHelper {
	
	private Context context;
	/**
	 * Value 1 limits the picker to name and date; any other value, including the default 0, gives
	 * all four sort types.
	 */
	private int sortMode;

	
	public SortingLayoutHelper(Context context){
		this.context = context;
		
	}
	
	/**
	 * Returns 2 or 3 depending on theme attributes when windowSwipeToDismiss
	 * is set, otherwise 1.
	 */
	public static int getLayoutMode(Context context){
		TypedValue temp = new TypedValue();
    	// temp.data stays 0 when the attribute is absent or false, and such themes get mode 1.
    	context.getTheme().resolveAttribute(android.R.attr.windowSwipeToDismiss, temp, true);
        if (temp.data!= 0) {
        	TypedValue xx = new TypedValue();
        	context.getTheme().resolveAttribute(android.R.attr.allowEmbedded, xx, true);
        	
        	TypedValue xx2 = new TypedValue();
        	context.getTheme().resolveAttribute(android.R.attr.setupActivity, xx2, true);
        	
        	// allowEmbedded is checked before setupActivity, so a theme with both set yields 2,
        	// not 3.
        	if(xx.data != 0){
        		return 2;
        	} else if(xx2.data != 0){
        		return 3;
        	} else {
        		return 1;
        	}
        } else {
        	return 1; 
        }
		
	}
	
	/**
	 * Returns true for layout modes 1 and 2.
	 */
	public static boolean isSplitMode(int mode){
		switch(mode){
		case 1 :
		case 2 :
			return true;
			default :
				return false;
		
		}
		
	}

	public int getSortItemCount(){
		switch(sortMode){
		case 1: // two sort types
			return 2;
		default : // four sort types
			return 4;

		}
	}
	
	public void setSortMode(int mode){
		this.sortMode = mode;
	}
	
	/**
	 * Returns 2 whatever sortMode holds.
	 */
	public int getFixedCount(){
		
		switch(sortMode){
			default : 
				return 2;
		}
	}
	
	public String[] getSortNames() {
		String[] names = {context.getString(R.string.sort_name), 
				context.getString(R.string.sort_date),
				context.getString(R.string.sort_size),
				context.getString(R.string.sort_type)
				};
		String[] names2 = {context.getString(R.string.sort_name), 
				context.getString(R.string.sort_date)};
		
		switch(sortMode){
		case 1: // only name and date
			return names2;
		default : // all four sort types
			return names;

		}
    }
	
	public String[] getOrderNames(int mainType) {
		// Both entries stay null when mainType is outside 0 to 3.
		String[] ret = new String[2]; // direction
		
		switch(mainType){
        case 0: // name
            ret[0] = context.getString(R.string.atoz);
            ret[1] = context.getString(R.string.ztoa);
            break;
        case 1: // date
        	ret[0] = context.getString(R.string.latest);
        	ret[1] = context.getString(R.string.oldest);
            break;
        case 2: // size
            ret[0] = context.getString(R.string.largest);
            ret[1] = context.getString(R.string.smallest);
            break;
        case 3: // type
            ret[0] = context.getString(R.string.ascending);
            ret[1] = context.getString(R.string.descending);
            break;
        default:
        }
        return ret;
    }
}
