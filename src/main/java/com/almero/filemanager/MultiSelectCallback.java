/*
 * Runs the grid's multi-choice action mode. On start it records the current mode, switches to mode
 * 2, empties the selection and clipboard state, and can re-select positions saved in
 * mainView.selectedName. Each check change updates mainView.selectedItems and the grid adapter. It
 * also refreshes a title showing the count, and invalidates the mode so onPrepareActionMode
 * rebuilds the menu for the new selection. The title text opens a hidden spinner; its entries in
 * spinnerItems are shared with SelectTitleClickListener and SelectSpinnerItemListener, which offer
 * select-all or deselect-all. When the mode ends, mainView returns to the saved mode, or to mode 0
 * if an action reported a change.
 */
package com.almero.filemanager;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;

import java.util.ArrayList;

class MultiSelectCallback implements AbsListView.MultiChoiceModeListener {
    /**
     * False for every index but the last during a select-all loop, so the count title is refreshed
     * only once; otherwise true.
     */
    boolean lastItemFlag;
    private LayoutInflater inflater;
    /**
     * Holds the last result of mainView.onActionItem; when true, onDestroyActionMode discards
     * savedMode and switches to mode 0.
     */
    private boolean modeChanged;
    /**
     * Set when favorites is clicked outside collection 7, passed to changeMode when the mode ends,
     * then reset.
     */
    private boolean favoritesChanged;
    /**
     * Value of MainView.currentMode taken when the action mode starts.
     */
    private int savedMode;
    private ArrayAdapter spinnerAdapter;
    private TextView titleText;
    private ActionMode actionMode;
    Spinner spinner;
    /**
     * Backing list of spinnerAdapter; it is rewritten in place, so the spinner shows new entries
     * after notifyDataSetChanged.
     */
    ArrayList spinnerItems;
    /**
     * True while a select-all loop runs, which silences the per-item click sound.
     */
    boolean selectingAll;
    final MainView mainView;

    MultiSelectCallback(final MainView mainView) {
        this.mainView = mainView;
        this.spinnerItems = new ArrayList();
    }

    /**
     * In collection 7 this clears modeChanged so the saved mode is restored; otherwise it zeroes
     * savedMode, so onDestroyActionMode lands on mode 0 either way. The null check covers calls
     * made before onCreateActionMode has stored a mode.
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
     * Makes the framework call onPrepareActionMode again; it needs onCreateActionMode to have run,
     * since actionMode is null until then.
     */
    public void invalidateActionMode(int position) {
        this.actionMode.invalidate();
    }

    public void setSelectingAll(boolean selectingAll) {
        this.selectingAll = selectingAll;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // onDestroyActionMode reads this result to choose the mode to return to.
        this.modeChanged = this.mainView.onActionItem(mode, item);
        if (item.getItemId() == R.id.favorites && this.mainView.collection != 7) {
            this.favoritesChanged = true;
        }

        // Decides whether the action closes the mode: details never does, share does unless
        // MainView.previousMode is 1, delete and rename do unless collection is 7, and every other
        // item does.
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
        // Captured before the switch to mode 2, so the earlier mode can be handed back to
        // changeMode when the mode ends.
        this.savedMode = MainView.currentMode;
        this.mainView.changeMode(2, false);
        // Each start begins with an empty selection, no focused item and all clipboard flags off.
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

        ((CheckableGridAdapter) this.mainView.gridAdapter).setCheckMode(2, this.mainView.getCurrentList().size());
        this.mainView.gridTouchBlocked = true;

        // Restore a previously saved selection given as ";"-separated positions
        if (this.mainView.selectedName != null && this.mainView.selectedName.length() > 0) {
            // Example: "0;2" with three listed items adds items 0 and 2 to selectedItems and
            // positions 0 and 2 to collectedItems, in ascending order. A token that is not an
            // integer makes parseInt throw NumberFormatException, and a position listed twice is
            // added twice.
            String[] positions = this.mainView.selectedName.split(";");
            // Cleared at once, so a saved selection is applied to this one start only.
            this.mainView.selectedName = null;

            for (int position = 0; position < this.mainView.getCurrentList().size(); ++position) {
                // Every listed position is first marked unchecked in checkedStates.
                this.mainView.checkedStates.put(position, false);

                for (int j = 0; j < positions.length; ++j) {
                    if (Integer.parseInt(positions[j]) == position) {
                        this.mainView.selectedItems.add((FileItem) this.mainView.getCurrentList().get(position));
                        this.mainView.collectedItems.add((Integer) position);
                    }
                }
            }

            this.mainView.gridView.setVisibility(View.VISIBLE);
            this.mainView.listView.setVisibility(View.GONE);
        }

        this.inflater = (LayoutInflater) this.mainView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = this.inflater.inflate(R.layout.multimode_title_layout, (ViewGroup) this.mainView.findViewById(R.id.root_multimode));
        this.titleText = (TextView) titleView.findViewById(R.id.dummy_text);
        this.titleText.setFocusable(true);
        this.spinner = (Spinner) titleView.findViewById(R.id.spinner_multimode);
        // The spinner stays invisible; it is only the drop-down that SelectTitleClickListener
        // opens with performClick.
        this.spinner.setVisibility(View.INVISIBLE);
        this.titleText.setOnClickListener(new SelectTitleClickListener(this));
        this.spinnerAdapter = new ArrayAdapter(this.mainView, R.layout.spinner_text_layout, this.spinnerItems);
        this.spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        this.spinner.setAdapter(this.spinnerAdapter);
        // The listener receives this mode so that choosing deselect-all can finish it.
        this.spinner.setOnItemSelectedListener(new SelectSpinnerItemListener(this, mode));
        mode.setCustomView(titleView);
        if (this.mainView.selectedItems.size() > 0) {
            this.spinnerItems.clear();
            // A placeholder keeps index 0 free so the count can sit at index 1. The title tap
            // later puts its single action entry at index 0, so picking that entry changes the
            // spinner's selection and reaches the item-selected listener.
            this.spinnerItems.add("dummy");
            this.spinnerItems.add(String.format(this.mainView.getString(R.string.n_selected), this.mainView.selectedItems.size()));
            this.spinner.setSelection(1);
            this.spinnerAdapter.notifyDataSetChanged();
            this.titleText.setText(String.format(this.mainView.getString(R.string.n_selected), this.mainView.selectedItems.size()));
        }

        // Stored last; finishMode and invalidateActionMode dereference it.
        this.actionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // If an action reported a mode change, the saved mode is dropped and mode 0 is used.
        this.savedMode = this.modeChanged ? 0 : this.savedMode;
        this.mainView.changeMode(this.savedMode, this.favoritesChanged);
        this.favoritesChanged = false;
        // Mode 1 asks the search bar to restore its state; any other mode keeps search open and
        // collapses options item 2 if the menu has one.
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
        // Per-position checks and selected items are dropped, and the grid adapter is set back to
        // mode 0.
        this.mainView.checkedStates.clear();
        this.mainView.selectedItems.clear();

        ((CheckableGridAdapter) this.mainView.gridAdapter).setMode(0);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The count comes from the grid itself and already includes this change; selectedItems is
        // kept in step but is not the source of the title.
        int checkedCount = this.mainView.gridView.getCheckedItemCount();
        FileItem item = (FileItem) this.mainView.getCurrentList().get(position);

        if (checked) {
            // The indexOf check stops an item from being added twice when its position is checked
            // again.
            if (this.mainView.selectedItems.indexOf(item) < 0) {
                item.setChecked(true);
                this.mainView.selectedItems.add(item);
            }
            ((CheckableGridAdapter) this.mainView.gridAdapter).setChecked(position, true, false);

        } else {
            // Removal is by the item's index in selectedItems, not by grid position. An absent
            // item is left alone, but the adapter is still told to uncheck its position.
            int index = this.mainView.selectedItems.indexOf(item);
            if (index != -1) {
                item.setChecked(false);
                this.mainView.selectedItems.remove(index);
            }
            ((CheckableGridAdapter) this.mainView.gridAdapter).setChecked(position, false, false);
        }

        // While selecting all, the title is only refreshed for the last item
        if (checkedCount > 0 && this.lastItemFlag) {
            // Example: select-all over 4 items makes the calls for items 0 to 2 run with
            // lastItemFlag false and skip this block; the call for item 3 writes the n_selected
            // text with 4 and invalidates the mode once.
            this.spinnerItems.clear();
            this.spinnerItems.add("dummy");
            this.spinnerItems.add(String.format(this.mainView.getString(R.string.n_selected), checkedCount));
            this.spinner.setSelection(1);
            this.spinnerAdapter.notifyDataSetChanged();
            this.titleText.setText(String.format(this.mainView.getString(R.string.n_selected), checkedCount));
            this.actionMode.invalidate();
        }

        // Otherwise selecting all would play one click per item.
        if (!this.selectingAll) {
            this.mainView.gridView.playSoundEffect(SoundEffectConstants.CLICK);
        }

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Closes the activity's own options menu so it does not stay open over the action mode.
        if (this.mainView.optionsMenu != null) {
            this.mainView.optionsMenu.close();
        }

        // The menu is re-inflated on every prepare, so each visibility rule below starts from the
        // resource defaults.
        menu.clear();
        mode.getMenuInflater().inflate(R.menu.list_select_menu, menu);
        // Unzip stays only when exactly one item is selected and its extension is zip in any
        // letter case; an empty selection hides it too.
        if (this.mainView.selectedItems.size() != 1
                || !((FileItem) this.mainView.selectedItems.get(0)).getExtension().equalsIgnoreCase("zip")) {
            menu.findItem(R.id.unzip).setVisible(false);
        }

        // In that same single-zip case zip is hidden, so the file offers unzip instead.
        if (this.mainView.selectedItems.size() == 1 && ((FileItem) this.mainView.selectedItems.get(0)).getExtension().equalsIgnoreCase("zip")) {
            menu.findItem(R.id.zip).setVisible(false);
        }
        if (this.mainView.selectedItems.size() > 0) {
            int favoriteCount = MainView.countSelectedFavorites(this.mainView.selectedItems);
            // When every selected item is a folder, favorites shows "remove" if all are favorites
            // and "add" if none is; otherwise it stays hidden.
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
            // Outside storage mode, shortcut is hidden when hasOpenableItem finds no openable item
            // in the selection.
            if (!this.mainView.mtpHost.isStorageMode() && !MainView.hasOpenableItem(this.mainView.selectedItems)) {
                menu.findItem(R.id.shortcut).setVisible(false);
            }

            // Storage mode hides zip, unzip, favorites and shortcut whatever the rules above
            // decided; an attached MTP device also hides cut and rename.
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

        // Share visibility is left to mainView and applied after all other rules.
        this.mainView.updateShareVisibility(mode);
        return false;
    }
}
