/*
 * Runs the list view's multi-choice action mode. On start it saves the current mode, switches to
 * mode 2, clears selection and clipboard state, and can restore positions saved in
 * mainView.selectedName. While active it gives the list selection styling and ignores plain
 * clicks. Each check change keeps mainView.selectedItems, collectedItems and checkedStates in step
 * and refreshes the count in the title. It also invalidates the mode so onPrepareActionMode
 * recomputes the menu, and unchecking the last selected item ends the mode. restoreSelection
 * replays collectedItems through the list to rebuild the selection; the title spinner and the
 * select-all flags are shared with SelectorTitleClickListener and SelectorSpinnerItemListener.
 */
package com.almero.filemanager;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.filemanager.search.engine.FileItem;

import java.util.ArrayList;

class SelectorMultiSelectCallback implements AbsListView.MultiChoiceModeListener {
    /**
     * During select-all or restoreSelection this is true only for the last position, so the title
     * is refreshed once.
     */
    boolean lastItemFlag;
    private LayoutInflater inflater;
    /**
     * When the last action reported a mode change, onDestroyActionMode returns to mode 0 instead
     * of savedMode.
     */
    private boolean modeChanged;
    private boolean favoritesChanged;
    private int savedMode;
    private ArrayAdapter spinnerAdapter;
    private TextView titleText;
    private ActionMode actionMode;
    Spinner spinner;
    ArrayList spinnerItems;
    /**
     * Raised around select-all and restore loops.
     */
    boolean selectingAll;
    final MainView mainView;

    SelectorMultiSelectCallback(final MainView mainView) {
        this.mainView = mainView;
        this.spinnerItems = new ArrayList();
    }

    /**
     * Outside collection 7, savedMode is zeroed so the mode ends in mode 0; inside it, modeChanged
     * is cleared so savedMode is restored. The null check covers calls before onCreateActionMode
     * has run.
     */
    public void finishMode() {
        if (this.mainView.collection == 7) {
            this.modeChanged = false;
        } else {
            this.savedMode = 0;
        }

        if (this.actionMode != null) {
            this.actionMode.finish();
        }

    }

    /**
     * Rebuilds the selection by checking each position in collectedItems again in the list, which
     * lets onItemCheckedStateChanged refill selectedItems and collectedItems. A copy is taken
     * first because the list is cleared and refilled while the loop runs. Example: [3, 7] checks 3
     * with lastItemFlag false, then 7 with it true, so the title is refreshed once with a count of
     * 2. actionMode must already be set.
     */
    public void restoreSelection(int position) {
        this.actionMode.invalidate();
        this.mainView.selectedItems.clear();
        int count = this.mainView.collectedItems.size();
        ArrayList positions = (ArrayList) this.mainView.collectedItems.clone();
        this.mainView.collectedItems.clear();
        this.selectingAll = true;

        for (int i = 0; i < count; ++i) {
            if (i == count - 1) {
                this.lastItemFlag = true;
            } else {
                this.lastItemFlag = false;
            }

            this.mainView.listView.setItemChecked((Integer) positions.get(i), true);
        }

        this.selectingAll = false;
        // Redraws the rows so the list shows the rebuilt checks.
        this.mainView.listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Kept for onDestroyActionMode, which uses it to choose the mode to return to.
        this.modeChanged = this.mainView.onActionItem(mode, item);
        if (item.getItemId() == R.id.favorites && this.mainView.collection != 7) {
            this.favoritesChanged = true;
        }

        // Details keeps the mode open; share closes it unless MainView.previousMode is 1; delete
        // and rename close it unless collection is 7; everything else closes it.
        switch (item.getItemId()) {
            case R.id.share:
                if (MainView.previousMode != 1) {
                    mode.finish();
                }
                break;
            case R.id.delete:
            case R.id.rename:
                if (this.mainView.collection != 7) {
                    mode.finish();
                }
                break;
            case R.id.details:
                break;
            default:
                mode.finish();
                break;
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Read before switching to mode 2 so the earlier mode can be restored later.
        this.savedMode = MainView.currentMode;
        this.mainView.changeMode(2, false);
        this.mainView.selectedItems.clear();
        this.mainView.collectedItems.clear();
        this.lastItemFlag = true;

        this.mainView.cachedItems.clear();
        this.mainView.focusItems.clear();
        this.mainView.cutItems.clear();
        this.mainView.copyPaths.clear();
        this.mainView.clearFocusedItem();

        this.mainView.clipboardIsCut = false;
        this.mainView.hasClipboard = false;
        this.mainView.clipboardFromSearch = false;

        // Restore a previously saved selection given as ";"-separated positions
        if (this.mainView.selectedName != null && this.mainView.selectedName.length() > 0) {
            // Example: "1;4" with five listed items selects items 1 and 4, stores positions 1 and
            // 4, and marks only those true in checkedStates. A non-integer token makes parseInt
            // throw NumberFormatException.
            String[] positions = this.mainView.selectedName.split(";");
            this.mainView.selectedName = null;

            for (int position = 0; position < this.mainView.getCurrentList().size(); ++position) {
                this.mainView.checkedStates.put(position, false);

                for (int j = 0; j < positions.length; ++j) {
                    if (Integer.parseInt(positions[j]) == position) {
                        this.mainView.selectedItems.add((FileItem) this.mainView.getCurrentList().get(position));
                        this.mainView.collectedItems.add((Integer) position);
                        // Unlike the reset above, a matched position is marked true, and the map
                        // is handed to listAdapter below.
                        this.mainView.checkedStates.put(position, true);
                    }
                }
            }

            // The list is shown and the grid hidden, and the adapter redraws with the restored
            // checks.
            this.mainView.listView.setVisibility(View.VISIBLE);
            this.mainView.gridView.setVisibility(View.GONE);
            this.mainView.listAdapter.setCheckedItems(this.mainView.checkedStates);
            this.mainView.listAdapter.notifyDataSetChanged();
        }

        this.inflater = (LayoutInflater) this.mainView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = this.inflater.inflate(R.layout.multimode_title_layout, (ViewGroup) this.mainView.findViewById(R.id.root_multimode));
        this.titleText = (TextView) titleView.findViewById(R.id.dummy_text);
        this.titleText.setFocusable(true);
        this.spinner = (Spinner) titleView.findViewById(R.id.spinner_multimode);
        this.spinner.setVisibility(View.INVISIBLE);
        this.titleText.setOnClickListener(new SelectorTitleClickListener(this));
        this.spinnerAdapter = new ArrayAdapter(this.mainView, R.layout.spinner_text_layout, this.spinnerItems);
        this.spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        this.spinner.setAdapter(this.spinnerAdapter);
        this.spinner.setOnItemSelectedListener(new SelectorSpinnerItemListener(this, mode));
        mode.setCustomView(titleView);
        // A restored selection shows its count right away; the placeholder at index 0 keeps the
        // count at index 1, away from the index where the title tap places its action entry.
        if (this.mainView.selectedItems.size() > 0) {
            this.spinnerItems.clear();
            this.spinnerItems.add("dummy");
            this.spinnerItems.add(String.format(this.mainView.getString(R.string.n_selected), this.mainView.selectedItems.size()));
            this.spinner.setSelection(1);
            this.spinnerAdapter.notifyDataSetChanged();
            this.titleText.setText(String.format(this.mainView.getString(R.string.n_selected), this.mainView.selectedItems.size()));
        }

        this.actionMode = mode;
        // Switches to the selection drawable, ignores plain clicks and resets scroll tracking
        // while the mode is active; onDestroyActionMode puts back list_selector and click
        // handling.
        this.mainView.listView.setSelector(R.drawable.list_selector_bg);
        this.mainView.listView.setIgnoreClick(true);
        this.mainView.scrollDelegate.reset();
        this.mainView.listView.setDivider(this.mainView.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // An action that reported a mode change sends the view to mode 0.
        this.savedMode = this.modeChanged ? 0 : this.savedMode;
        this.mainView.changeMode(this.savedMode, this.favoritesChanged);
        this.favoritesChanged = false;
        // Mode 1 restores the search bar state; otherwise search is kept open and options item 2
        // is collapsed when present.
        if (this.savedMode == 1) {
            this.mainView.searchBar.setRestoreState(true);
        } else {
            this.mainView.searchBar.setKeepSearchOpen(true);
            if (this.mainView.optionsMenu != null && this.mainView.optionsMenu.findItem(2) != null) {
                this.mainView.optionsMenu.findItem(2).collapseActionView();
            }
        }

        this.modeChanged = false;
        this.mainView.invalidateOptionsMenu();
        this.mainView.checkedStates.clear();
        this.mainView.selectedItems.clear();
        // Undoes the list styling applied at the end of onCreateActionMode.
        this.mainView.listView.setSelector(R.drawable.list_selector);
        this.mainView.listView.setIgnoreClick(false);
        this.mainView.listView.setDivider(this.mainView.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Negative positions are ignored entirely.
        if (position >= 0) {
            FileItem item = (FileItem) this.mainView.getCurrentList().get(position);
            this.spinner.setVisibility(View.INVISIBLE);
            if (checked) {
                // selectedItems and collectedItems grow together, so an item's index in one
                // matches the index of its position in the other.
                if (this.mainView.selectedItems.indexOf(item) < 0) {
                    item.setChecked(true);
                    this.mainView.selectedItems.add(item);
                    this.mainView.collectedItems.add(position);
                }
            } else {
                // Because the two lists stay in step, the index found in selectedItems also
                // removes the matching position from collectedItems; remove with an int removes by
                // index, not by value.
                int index = this.mainView.selectedItems.indexOf(item);
                if (index != -1) {
                    item.setChecked(false);
                    this.mainView.selectedItems.remove(index);
                    this.mainView.collectedItems.remove(index);
                }
            }

            int selectedCount = this.mainView.selectedItems.size();
            // checkedStates records this position's new state even when the selection lists were
            // unchanged.
            this.mainView.checkedStates.put(position, checked);
            // While selecting all, the title is only refreshed for the last item
            if (selectedCount > 0 && this.lastItemFlag) {
                this.spinnerItems.clear();
                this.spinnerItems.add("dummy");
                this.spinnerItems.add(String.format(this.mainView.getString(R.string.n_selected), selectedCount));
                this.spinner.setSelection(1);
                this.spinnerAdapter.notifyDataSetChanged();
                this.titleText.setText(String.format(this.mainView.getString(R.string.n_selected), selectedCount));
                this.actionMode.invalidate();
            } else if (selectedCount == 0) {
                mode.finish();
            }

        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (this.mainView.optionsMenu != null) {
            this.mainView.optionsMenu.close();
        }

        menu.clear();
        // Inflated afresh on every prepare, so each rule below starts from the resource defaults.
        mode.getMenuInflater().inflate(R.menu.list_select_menu, menu);
        // Unzip needs exactly one selected item with a zip extension in any case; any other
        // selection, empty included, hides it.
        if (this.mainView.selectedItems.size() != 1
                || !((FileItem) this.mainView.selectedItems.get(0)).getExtension().equalsIgnoreCase("zip")) {
            menu.findItem(R.id.unzip).setVisible(false);
        }

        // A single zip file shows unzip and hides zip.
        if (this.mainView.selectedItems.size() == 1 && ((FileItem) this.mainView.selectedItems.get(0)).getExtension().equalsIgnoreCase("zip")) {
            menu.findItem(R.id.zip).setVisible(false);
        }
        if (this.mainView.selectedItems.size() > 0) {
            int favoriteCount = MainView.countSelectedFavorites(this.mainView.selectedItems);
            // Favorites is shown only when the folder count plus favoriteCount equals the
            // selection size. Then "remove" appears if every item is a favorite and "add" if none
            // is; for example, 2 folders and 1 favorite out of 3 leaves it hidden.
            if (MainView.countFolderItems(this.mainView.selectedItems) + favoriteCount == this.mainView.selectedItems.size()) {
                menu.findItem(R.id.favorites).setVisible(false);
                if (this.mainView.selectedItems.size() == favoriteCount) {
                    menu.findItem(R.id.favorites).setVisible(true).setTitle(R.string.remove_from_favorites);
                } else if (favoriteCount == 0) {
                    menu.findItem(R.id.favorites).setVisible(true).setTitle(R.string.add_to_favorites);
                }
            } else {
                menu.findItem(R.id.favorites).setVisible(false);
            }
            if (!this.mainView.mtpHost.isStorageMode() && !MainView.hasOpenableItem(this.mainView.selectedItems)) {
                menu.findItem(R.id.shortcut).setVisible(false);
            }
            // Storage mode overrides the rules above, and an attached MTP device also hides cut
            // and rename.
            if (this.mainView.mtpHost.isStorageMode()) {
                menu.findItem(R.id.zip).setVisible(false);
                menu.findItem(R.id.unzip).setVisible(false);
                menu.findItem(R.id.favorites).setVisible(false);
                menu.findItem(R.id.shortcut).setVisible(false);
                if (this.mainView.mtpHost.isMtpDeviceAttached()) {
                    menu.findItem(R.id.cut).setVisible(false);
                    menu.findItem(R.id.rename).setVisible(false);
                }
            }
        }
        this.mainView.updateShareVisibility(mode);
        return false;
    }
}
