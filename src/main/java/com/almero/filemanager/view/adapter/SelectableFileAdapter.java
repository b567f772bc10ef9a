/*
 * Adds per-position checked state on top of ListFileAdapter and passes checks on to the activity
 * or to a ListTouchHandler. setItemChecked writes into the inherited checkedItems and, when its
 * flag is set, notifies the selection listener. isChecked reads that state back and reports false
 * while checkedItems is null. In MainView mode 2, or in a FileChooserDocuments in multi mode,
 * getView makes each row's checkbox non-clickable and gives it a CheckBoxKeyListener, so key
 * presses toggle it through this adapter.
 */
package com.almero.filemanager.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.almero.filemanager.BaseFileActivity;
import com.almero.filemanager.ListTouchHandler;
import com.almero.filemanager.FileChooserDocuments;
import com.almero.filemanager.MainView;
import com.almero.filemanager.MultiFileChooser;
import com.almero.filemanager.MultiFolderChooser;
import com.almero.filemanager.R;
import com.almero.filemanager.view.CustomCheckBox;

import java.util.List;

public class SelectableFileAdapter extends ListFileAdapter {

    /** Listener handling check/uncheck events */
    private ListTouchHandler selectionListener;

    public SelectableFileAdapter(BaseFileActivity activity, int resFileListItem, List items) {
        super(activity, resFileListItem, items);
    }

    /**
     * Forwards to setItemSelected on a MultiFolderChooser or MultiFileChooser activity; for any
     * other activity it does nothing.
     */
    public void onItemChecked(int index, boolean value) {
        if (activity instanceof MultiFolderChooser) {
            MultiFolderChooser f = (MultiFolderChooser)activity;
            f.setItemSelected(index, value);
        } else if (activity instanceof MultiFileChooser) {
            MultiFileChooser f = (MultiFileChooser)activity;
            f.setItemSelected(index, value);
        }
    }

    /**
     * Stores the checked state of the item at the given position
     * and, if requested, notifies the selection listener
     */
    public void setItemChecked(int position, boolean value, boolean mIsDragSelectActivated) {
        if (checkedItems != null) {
            checkedItems.put(position, value);
            // The listener receives the value read back after the put. It is skipped when the flag
            // is false or no listener is set, and a null checkedItems drops the whole call.
            if (mIsDragSelectActivated && selectionListener != null) {
                selectionListener.checkItem(position, checkedItems.get(position));
            }
        }
    }

    public void setSelectionListener(ListTouchHandler listener) {
        selectionListener = listener;
    }

    public boolean isChecked(int index) {
        if (checkedItems != null) {
            return checkedItems.get(index);
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v = super.getView(position, convertView, parent);
        if ((activity instanceof MainView && MainView.currentMode == 2)
                || (activity instanceof FileChooserDocuments && ((FileChooserDocuments)activity).isMultiMode())) {
            CustomCheckBox checkBox = (CustomCheckBox)v.findViewById(R.id.check_box);
            checkBox.setClickable(false);
            checkBox.setOnKeyListener(new CheckBoxKeyListener(SelectableFileAdapter.this, position));
        }
        return v;
    }

}
