/*
 * Runs the contextual action mode for RecentView's multi-selection. onCreateActionMode clears all
 * checks, builds a custom title made of a counter and a hidden spinner, wires them to
 * TitleClickListener and SelectionSpinnerListener2, and switches the list to selection styling.
 * onItemCheckedStateChanged keeps recentList, the selected FileItems, in step with the list's
 * checks and refreshes the counter. onPrepareActionMode fits the menu to the selection, and
 * onActionItemClicked passes recentList to menuController with a numeric action code.
 * onDestroyActionMode undoes the styling and clears all selection state; RecentView.instanceState
 * is 1 while the mode is active and 0 afterwards.
 */
package com.almero.filemanager;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

class RecentMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    private ActionMode actionMode;
    private LayoutInflater inflater;
    private ArrayAdapter adapter;
    final RecentView recentView;
    
    RecentMultiChoiceListener( RecentView view ) {
        this.recentView = view;
    }
     
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every action except details ends the mode. Details leaves the selection and the mode in
        // place.
        switch (item.getItemId()) {
        case R.id.share:
            recentView.menuController.performAction(3, recentView.recentList);
            mode.finish();
            break;
            
        case R.id.delete:
            recentView.menuController.performAction(4, recentView.recentList);
            mode.finish();
            break;
            
        case R.id.cut:
            // Cut and copy first mark all selected items, then show the storage dialog only when
            // buildStorageChoices returns true.
            recentView.cutAllItems();
            if (recentView.buildStorageChoices()) {
                recentView.dialog.show();
            }
            mode.finish();
            break;
            
        case R.id.copy:
            recentView.copyAllItems();
            if (recentView.buildStorageChoices()) {
                recentView.dialog.show();
            }
            mode.finish();
            break;
            
        case R.id.rename:
            recentView.menuController.performAction(5, recentView.recentList);
            mode.finish();
            break;
            
        case R.id.zip:
            recentView.menuController.performAction(6, recentView.recentList);
            mode.finish();
            break;
            
        case R.id.unzip:
            recentView.menuController.performAction(7, recentView.recentList);
            mode.finish();
            break;
            
        case R.id.shortcut:
            recentView.menuController.performAction(9, recentView.recentList);
            // The toast count is read before recentList is cleared; clearing before finish means
            // onDestroyActionMode finds an empty list.
            Toast.makeText(recentView, String.format(recentView.getString(
                    R.string.n_folder_shortcuts), recentView.recentList.size()),
                    Toast.LENGTH_SHORT).show();
            recentView.recentList.clear();
            mode.finish();
            break;
            
        case R.id.details:
            recentView.menuController.performAction(0, recentView.recentList);
            break;
        }
        
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Marks the multi-select state as active; onDestroyActionMode sets it back to 0.
        RecentView.instanceState = 1;

        for (FileItem item : (List<FileItem>) recentView.fileItems) {
            item.setChecked(false);
        }
        recentView.recentList.clear();
        recentView.spinnerItems.clear();
        
        inflater = (LayoutInflater) recentView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View title = inflater.inflate(R.layout.multimode_title_layout, (ViewGroup) recentView.findViewById(R.id.root_multimode));

        recentView.selectCounter = (TextView) title.findViewById(R.id.dummy_text);
        recentView.selectCounter.setFocusable(true);
        recentView.spinner = (Spinner) title.findViewById(R.id.spinner_multimode);
        // The spinner starts hidden; TitleClickListener fills its entries and opens it with
        // performClick.
        recentView.spinner.setVisibility(View.INVISIBLE);
        recentView.selectCounter.setOnClickListener(new TitleClickListener(this));
        
        // The adapter is backed directly by spinnerItems, so edits to that list appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(recentView, R.layout.spinner_text_layout, recentView.spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_text_layout);

        recentView.spinner.setAdapter(adapter);
        recentView.spinner.setOnItemSelectedListener(new SelectionSpinnerListener2(this, mode));

        mode.setCustomView(title);

        if (recentView.recentList.size() > 0) {
            recentView.spinnerItems.clear();
            recentView.spinnerItems.add("dummy");
            recentView.spinnerItems.add(String.format(recentView.getString(
                    R.string.n_selected), recentView.recentList.size()));
            recentView.spinner.setSelection(recentView.spinnerItems.indexOf("dummy"));
            adapter.notifyDataSetChanged();
            recentView.selectCounter.setText(String.format(
                    recentView.getString(R.string.n_selected), recentView.recentList.size()));
        }
        
        this.actionMode = mode;

        // Selection styling: a check-mode selector, a multi-select divider and selection mode in
        // the adapter, all reverted in onDestroyActionMode.
        recentView.listView.setSelector(R.drawable.list_selector_recent_checkmode);
        recentView.listView.setDivider(recentView.getResources().getDrawable(R.drawable.pt_list_divider_holo_light_multi));
        recentView.fileItemsAdapter.setSelectionMode(true);
        
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Asks the activity to rebuild its normal options menu once the contextual menu is gone.
        recentView.invalidateOptionsMenu();

        recentView.recentList.clear();
        // Dropping the saved checked positions keeps a later reload from re-checking items from
        // this session.
        recentView.saveInstanceCheckedItems.clear();
        
        recentView.listView.setSelector(R.drawable.list_selector);
        recentView.listView.setIgnoreClick(false);
        recentView.listView.setDivider(recentView.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));

        for (FileItem item : (List<FileItem>) recentView.fileItems) {
            item.setChecked(false);
        }
        
        recentView.fileItemsAdapter.setSelectionMode(false);
        RecentView.instanceState = 0;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {

        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        FileItem item = (FileItem) recentView.fileItems.get(position);
        recentView.spinner.setVisibility(View.INVISIBLE);

        // Virtual entries are never added to recentList. Tapping one with nothing selected ends
        // the mode; otherwise toggleFolder handles it.
        if (item.isVirtual()) {
            if (recentView.recentList.size() == 0) {
                mode.finish();
            } else {
                recentView.toggleFolder(position);
            }
            return;
        }

        // The indexOf checks keep recentList free of duplicates and make repeated check or uncheck
        // events harmless.
        if (checked == true) {
            if (recentView.recentList.indexOf(item) < 0) {
                item.setChecked(true);
                recentView.recentList.add(item);
            }
        } else {
            int removeIndex = recentView.recentList.indexOf(item);
            if (removeIndex != -1) {
                item.setChecked(false);
                recentView.recentList.remove(removeIndex);
            }
        }
        
        int count = recentView.recentList.size();
        // The raw check state is stored by position even when recentList did not change, and it is
        // what RecentLoadTask restores from.
        recentView.saveInstanceCheckedItems.put(position, checked);
        
        // The list becomes [count text, dummy0, dummy1, dummy], and the spinner is set to index 3.
        if (count > 0) {
            recentView.spinnerItems.clear();
            recentView.spinnerItems.add(String.format(recentView.getString(R.string.n_selected), count));
            recentView.spinnerItems.add("dummy0");
            recentView.spinnerItems.add("dummy1");
            recentView.spinnerItems.add("dummy");
            recentView.spinner.setSelection(recentView.spinnerItems
                    .indexOf("dummy"));
            adapter.notifyDataSetChanged();
            recentView.selectCounter
                    .setText(String.format(
                            recentView.getString(R.string.n_selected), count));
        } else if (count == 0) {
            // Unchecking the last selected item ends the mode.
            mode.finish();
        }

        recentView.fileItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (recentView.optionMenu != null) {
            recentView.optionMenu.close();
        }
        menu.clear();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.list_select_menu, menu);
        // Unzip is kept only when exactly one item is selected and its extension is zip in any
        // case, and zip is removed in that same case. For example, a single a.ZIP keeps unzip and
        // drops zip, while two zip files keep zip and drop unzip. Favorites is always removed.
        if ((recentView.recentList.size() != 1)
                || (!((FileItem)recentView.recentList.get(0)).getExtension().equalsIgnoreCase("zip"))) {
            menu.removeItem(R.id.unzip);
        }
        if ((recentView.recentList.size() == 1)
                && (((FileItem)recentView.recentList.get(0)).getExtension().equalsIgnoreCase("zip"))) {
            menu.removeItem(R.id.zip);
        }
        menu.removeItem(R.id.favorites);
 
        return false;
    }
}
