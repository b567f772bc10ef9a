/*
 * Adds per-position check state to the grid adapter. setCheckMode picks the choice mode and, for
 * multiple choice, allocates one flag per item. After that, setChecked and isChecked read and
 * write those flags, and setChecked can report each change to an OnItemCheckedListener. In any
 * other mode both calls do nothing and isChecked returns false.
 */
package com.almero.filemanager.view.adapter;

import android.widget.ListView;

import com.almero.filemanager.BaseFileActivity;

import java.util.List;

public class CheckableGridAdapter extends GridFileAdapter {
    private OnItemCheckedListener listener;
    protected boolean checked[];
    private int checkMode = ListView.CHOICE_MODE_NONE;

    public CheckableGridAdapter(BaseFileActivity activity, int layoutResId, List items) {
        super(activity, layoutResId, items);
    }

    /**
     * Always discards earlier flags. A count of zero or less leaves no array, so later setChecked
     * calls are ignored.
     */
    public void setCheckMode(int mode, int count) {
        checkMode = mode;
        checked = null;
        switch(checkMode) {
            case ListView.CHOICE_MODE_MULTIPLE:
                if(count > 0) {
                    checked = new boolean[count];
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * index must be below the count passed to setCheckMode, or the array access throws. The
     * listener is told only when notify is true.
     */
    public void setChecked(int index, boolean value, boolean notify) {
        switch(checkMode) {
            case ListView.CHOICE_MODE_MULTIPLE:
                if(checked != null && checked.length > 0) {
                    checked[index] = value;
                    if(notify) {
                        if(listener != null) {
                            listener.onItemChecked(index, checked[index]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the mode without touching the flags. Switching to multiple here uses whatever array
     * the last setCheckMode left, which may be none.
     */
    public void setMode(int unmode) {
        this.checkMode = unmode;
    }

    public boolean isChecked(int index) {
        switch(checkMode) {
            case ListView.CHOICE_MODE_MULTIPLE:
                if(checked != null && checked.length > 0) {
                    return checked[index];
                }
                break;
            default:
                break;
        }
        return false;
    }
}
