/*
 * Shows the user's favorite folders as either a grid or a list and keeps that list in step with
 * the stored settings. The path strings in favoritePaths are the one list both adapters display,
 * so every add, remove or reload changes that list, sorts it, writes it back through
 * favoritesStore and then notifies whichever adapter matches viewMode. Adding runs through a
 * folder chooser started for result code 1, and reloading runs after the settings screen returns
 * with code 2. Tapping an entry either returns its path to the caller, opens it in MainView or
 * drops it if the folder is gone. The list and grid share one SparseBooleanArray of checked
 * states, and onDestroy releases helpers and nulls the view and data references.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SortingLayoutHelper;
import com.almero.filemanager.dialog.SortingOptionsDialog;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.CustomCheckBox;
import com.almero.filemanager.view.CustomListView;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.util.ArrayList;

public class FavoritesView extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, ArchiveResultListener{

    /**
     * Static, so its value carries over between instances; 1 means list view and any other value
     * shows the grid, matching item order icon-then-list in the view options dialog.
     */
    public static int viewMode = 0;

    private ActionBar actionBar;
    public FavoritesListAdapter listAdapter;
    public FavoritesGridAdapter gridAdapter;
    protected FavoritesKeyListener keyListener;
    private FavoritesActionModeCallback listChoiceListener;
    private FavoritesMultiChoiceListener gridChoiceListener;

    private AlertDialog sortDialog = null;
    private AlertDialog.Builder dialogBuilder = null;
    private View dialogView = null;
    /**
     * Among the references onDestroy nulls out; no other method shown here reads or assigns it.
     */
    private ArrayAdapter pendingAdapter = null;
    private ArrayAdapter secondaryAdapter = null;


    public CheckBox selectAllCheckBox;
    AlertDialog pasteDialog;
    RenameTask pasteTask;
    CustomListView listView;
    GridView gridView;
    private TextView emptyText;
    private TextView emptyTextHint;
    private ImageView emptyImage;
    FileManagerSettings favoritesStore;
    Global app;
    Menu optionsMenu;
    ArrayList selectedItems;
    ArrayList favoritePaths;
    /**
     * Index-to-checked map handed to both adapters in onCreate, so a check made in one layout is
     * seen by the other.
     */
    SparseBooleanArray checkedStates;
    ContentManageHelper selectionManager;
    /**
     * Semicolon-separated favorite indices restored from the saved state under "BUNDLE_SELECTED",
     * for example "0;2;".
     */
    String savedSelection;

    ListTouchHandler scrollListener;
    /**
     * 0 is normal browsing and 1 is multi-choice mode; onConfigurationChanged, onSaveInstanceState
     * and onTouch branch on it.
     */
    int choiceMode = 0;
    /**
     * True when the caller passed "fromMainView", in which case a tap returns the chosen path as a
     * result instead of opening a new MainView.
     */
    private boolean fromMainView = false;

    private int orientation;


    Toast toast;

    int pendingValue;
    String pendingText;

    private OnSortingSelectedListener sortListener = new SortPickerListener3(this);

    @Override
    public void onResult(int result, File file, boolean b) {

    }

    /**
     * Stores the mode and switches which of the two views is visible; with no favorites it hides
     * both but leaves the empty-state views as they are, so callers follow it with
     * updateEmptyView.
     */
    void setViewMode(int mode) {
        viewMode = mode;

        if (favoritePaths.size() != 0) {
            emptyText.setVisibility(View.INVISIBLE);
            emptyTextHint.setVisibility(View.INVISIBLE);
            emptyImage.setVisibility(View.INVISIBLE);

            if (viewMode == 1) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    void hideKeyboard(IBinder b) {

        // A flag of 0 hides the keyboard unconditionally for the window owning the given token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(b, 0);
    }

    void showCannotFindDialog(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The missing folder's name is formatted into the message; the OK button's listener is
        // built with this activity.
        builder.setTitle(R.string.path_not_found)
                .setMessage(String.format(getString(R.string.cannot_find_folder_favorites), name))
                .setPositiveButton(R.string.ok, new FavoritesCancelListener(this)).show();
    }

    /**
     * Adds only paths not already present, comparing by string equality with a linear scan per
     * path. Because new paths join favoritePaths during the loop, duplicates inside the input also
     * collapse: with favorites [/a, /b] and input [/b, /c, /c], only /c is added and the toast
     * reports 1.
     */
    private void addFavorites(ArrayList list) {
        int count = 0;
        for (String str : (ArrayList<String>) list) {
            int i = 0;
            while (i < favoritePaths.size() && !str.equals(favoritePaths.get(i)))
                  i++;

            if (i == favoritePaths.size()) {
                favoritePaths.add(str);
                count++;
            }
        }
        // Persisted before sorting; the caller in onActivityResult sorts afterwards with
        // saveFavorites.
        favoritesStore.setFavorites(favoritePaths);

        if (viewMode == 1) {
            listAdapter.notifyDataSetChanged();
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        String msg = String.format(getString(R.string.n_folder_favorites), count);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Totals the work for the progress task: a plain file counts as 1, while a directory adds
     * element [1] of the array the search engine's getFileCounts returns for it.
     */
    private int countItems(ArrayList list) {
        int count = 0;
        File f = null;

        for (FileItem item : (ArrayList<FileItem>) list) {
            f = item.getFile();
            if (f.isDirectory())
                count += app.getSearchEngine().getFileCounts(f)[1];
            else
                count++;
        }
        return count;
    }

    /**
     * Both counts are computed before the dialog exists and are given to the RenameTask together
     * with the progress views it updates. The task starts only after the dialog is shown, and the
     * cancel button and dismiss listeners are wired up first so they can reach the running task.
     */
    void showPasteDialog(String target) {

        int itemSum = countItems(selectedItems);

        int count = selectedItems.size();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.paste_dlg, null);

        TextView title = (TextView) view.findViewById(R.id.msg_paste_dlg);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_paste_dlg);
        TextView items = (TextView) view.findViewById(R.id.msg_count_paste_dlg);
        TextView currentFile = (TextView) view.findViewById(R.id.name_paste_dlg);

        pasteTask = new RenameTask(this, count, itemSum, progress, items, currentFile);

        String caption = getString(R.string.rename);

        title.setText(R.string.rename);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        pasteDialog = builder.setTitle(caption).setView(view).setCancelable(true)
                .setNegativeButton(R.string.cancel, new TaskCancelClickListener(this)).create();
        // Only the cancel button or the back key closes the dialog; outside taps are ignored.
        pasteDialog.setCanceledOnTouchOutside(false);
        pasteDialog.setOnDismissListener(new TaskCancelDismissListener(this));

        pasteDialog.show();

        pasteTask.execute(target);
    }

    /**
     * Unlike setViewMode, this also toggles the empty-state text and image, using GONE when there
     * are favorites and INVISIBLE on the views when there are none.
     */
    final void updateEmptyView() {
        if (favoritePaths.size() > 0) {
            emptyText.setVisibility(View.GONE);
            emptyTextHint.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            if (viewMode == 1) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyTextHint.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
    }

    // Sorts the favorite paths by the stored sorting options.
    final void saveFavorites() {
        // A stored first option of 3 is replaced by key 0 for sorting; any other value is passed
        // through from getFavSortingOption1, and the second option decides direction in both
        // cases.
        if (favoritesStore.readFavSortingOption1() == 3)
            FileSorter.sort2(favoritePaths, favoritesStore.isFavSortingOption2Default(), 0);
        else
            FileSorter.sort2(favoritePaths, favoritesStore.isFavSortingOption2Default(),
                    favoritesStore.getFavSortingOption1());
    }

    /**
     * Removes each selected item's absolute path from favoritePaths using ArrayList.remove by
     * value, so only the first equal entry goes. The count grows for every selected item whether
     * or not it matched, so the toast reports the selection size. The list is sorted, then
     * persisted, and the active adapter is refreshed; an empty selection does nothing.
     */
    final void deleteSelected() {
        if (selectedItems.size() > 0) {
            int count = 0;
            for (FileItem item : (ArrayList<FileItem>) selectedItems) {
                favoritePaths.remove(item.getFile().getAbsolutePath());
                count++;
            }

            saveFavorites();

            String msg = String.format(getString(R.string.n_deleted_favorites), count);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            favoritesStore.setFavorites(favoritePaths);

            if (viewMode == 1) {
                listAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openFolderChooser() {
        Intent intent = new Intent(this, MultiFolderChooser.class);
        // Request code 1 routes the chooser's returned "file_path" list to addFavorites in
        // onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void showViewOptions() {

        // The order must match viewMode values: index 0 is the icon grid and index 1 is the list,
        // and viewMode is passed as the preselected index.
        final String[] items = {
                getString(R.string.icon_view), getString(R.string.list_view)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.view_options)
        .setSingleChoiceItems(items, viewMode, new FavoritesDialogClickListener(this)).show();
    }

    /**
     * Only settings 0 and 1 are applied; any other stored value leaves the static viewMode as it
     * was.
     */
    private void loadViewMode() {
        int setting = app.getAppSettings().readFavViewOption();

        if (setting == 0)
            viewMode = 0;
        else if (setting == 1)
            viewMode = 1;
    }

    TextWatcher renameWatcher = new RenameTextWatcher2(this);

    AlertDialog renameDialog;
    SkyEditText renameInput;
    Button renameOkButton;

    /**
     * Requires at least one selected item, since the first one supplies the starting text. That
     * text is the part of the absolute path after its last slash, so "/sdcard/Music" becomes
     * "Music". The cursor is placed at the end of the text.
     */
    final void showRenameDialog() {

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = factory.inflate(R.layout.rename_dlg, (ViewGroup) findViewById(R.id.root_rename));

        renameInput = (SkyEditText) view.findViewById(R.id.input_rename);
        Button cancelBtn = (Button) view.findViewById(R.id.negativeBtn_rename);
        renameOkButton = (Button) view.findViewById(R.id.positiveBtn_rename);

        renameInput.addTextWatcher(renameWatcher);
        renameInput.setSkyEditTextId(0);

        renameInput.setText(((FileItem) selectedItems.get(0)).getFile().getAbsolutePath()
                .substring(((FileItem) selectedItems.get(0)).getFile().getAbsolutePath().lastIndexOf("/") + 1));
        renameInput.setSelection(renameInput.getTextLength());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        renameDialog = builder.setTitle(R.string.rename)
                .setView(view).create();
        // Adjust-resize lets the dialog shrink instead of being covered when the keyboard appears.
        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        renameDialog.show();

        // The keyboard is requested 500 ms after show, once the dialog window exists to take
        // focus.
        new Handler().postDelayed(new ShowKeyboardRunnable(this), 500);

        // This array replaces the field's filters: the search engine's invalid-character and
        // line-break filters plus a UTF-8 byte-length filter built with this activity.
        renameInput.setFilters(new InputFilter[] {
                app.getSearchEngine().invalidCharFilter, app.getSearchEngine().lineBreakFilter,
                new Utf8ByteLengthFilter(this)
        });

        renameInput.setOnFocusChangeListener(new SoftInputFocusListener(this));

        cancelBtn.setOnClickListener(new DismissDialogClickListener(this));

        renameOkButton.setOnClickListener(new RenameConfirmListener2(this));
    }
    
    /**
     * Modal multiple choice lets a long press enter selection mode, handled by the action-mode
     * callback. The same activity takes item clicks and touches.
     */
    public void setupListView() {

        listChoiceListener = new FavoritesActionModeCallback(this);
        keyListener = new FavoritesKeyListener(this);

        listView.setAdapter(listAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(listChoiceListener);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setOnKeyListener(keyListener);
        listView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
    }

    public void setupGridView() {

        gridChoiceListener = new FavoritesMultiChoiceListener(this);
        // A second FavoritesKeyListener is created here, so after onCreate calls both setup
        // methods the keyListener field refers to the grid's instance, while the list keeps its
        // own.
        keyListener = new FavoritesKeyListener(this);

        gridView.setAdapter(gridAdapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(gridChoiceListener);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setOnKeyListener(keyListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        // Folder chooser result: only RESULT_OK is applied; new paths are merged, sorted, and the
        // empty state is refreshed.
        case 1:
            if (resultCode == RESULT_OK) {
                ArrayList list = intent
                        .getStringArrayListExtra("file_path");
                addFavorites(list);
                saveFavorites();
                updateEmptyView();
            }
            break;

        // Returning from settings, with any result code: the list is cleared and reloaded in place
        // so the adapters, which hold this same list object, see the new contents. The view mode
        // is then reread and applied before sorting and refreshing.
        case 2:
            favoritePaths.clear();
            favoritesStore.loadFavorites(favoritePaths);

            loadViewMode();
            setViewMode(viewMode);
            saveFavorites();
            updateEmptyView();

            if (viewMode == 1) {
                listAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.notifyDataSetChanged();
            }

            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox carries its row index. The shared checked map is always updated, but the
        // list's own checked state is set only when it differs, so a state that already matches
        // causes no further update.
        CustomCheckBox checkBox = (CustomCheckBox) buttonView;

        checkedStates.put(checkBox.getIndex(), isChecked);

        if (listView.isItemChecked(checkBox.getIndex()) != isChecked)
            listView.setItemChecked(checkBox.getIndex(), isChecked);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        orientation = config.orientation;

        // In normal mode the options menu is rebuilt; in choice mode the action mode of whichever
        // view is showing is rebuilt with the new orientation.
        if (choiceMode == 0) {
            invalidateOptionsMenu();
        } else if (choiceMode == 1) {
            if (viewMode == 1) {
                listChoiceListener.invalidateActionMode(orientation);
            } else {
                gridChoiceListener.invalidateActionMode(orientation);
            }
        }

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            orientation = Configuration.ORIENTATION_PORTRAIT;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_view);

        Configuration config = getResources().getConfiguration();
        orientation = config.orientation;

        choiceMode = 0;

        app = (Global) getApplicationContext();
        favoritesStore = app.getAppSettings();

        actionBar = getActionBar();
        actionBar.setTitle(R.string.favorites);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // favoritePaths is loaded and sorted before the adapters are created, and both adapters
        // receive this same list object, so later edits to it show up in either view after a
        // notify call.
        selectedItems = new ArrayList();
        favoritePaths = favoritesStore.getFavoritePaths();
        saveFavorites();
        listView = (CustomListView) this.findViewById(R.id.listview_favorites);
        gridView = (GridView) this.findViewById(R.id.gridview_favorites);
        emptyText = (TextView) this.findViewById(R.id.empty_favorites);
        emptyTextHint = (TextView) this.findViewById(R.id.empty_favorites_2);
        emptyImage = (ImageView) this.findViewById(R.id.empty_favorites_img);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_box);

        loadViewMode();
        selectionManager = new ContentManageHelper(this);
        listAdapter = new FavoritesListAdapter(this, this, R.layout.list_item_favorites, favoritePaths);
        gridAdapter = new FavoritesGridAdapter(this, this, R.layout.grid_item_favorites, favoritePaths);

        // ListTouchHandler acts as the list's scroll listener, the adapter's check listener, and,
        // through onTouch, the touch handler in choice mode.
        scrollListener = new ListTouchHandler(this, listView, listAdapter);
        listAdapter.setCheckListener(scrollListener);
        checkedStates = new SparseBooleanArray();
        listAdapter.setCheckedItems(checkedStates);
        gridAdapter.setCheckedItems(checkedStates);

        listView.setOnScrollListener(scrollListener);

        // Both views are fully configured up front, so switching viewMode later only changes
        // visibility and notifies an adapter.
        setupListView();
        setupGridView();

        // This mirrors updateEmptyView but decides visibility directly, with viewMode 0 showing
        // the grid. When the list is empty, the active view stays visible and the empty views are
        // attached to the list and grid instead.
        if (favoritePaths.size() > 0) {
            emptyText.setVisibility(View.GONE);
            emptyTextHint.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            if (viewMode == 0) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

        } else if (viewMode == 0) {
             listView.setVisibility(View.GONE);
             gridView.setVisibility(View.VISIBLE);
             listView.setEmptyView(emptyText);
             listView.setEmptyView(emptyTextHint);
             gridView.setEmptyView(emptyImage);
        } else {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            listView.setEmptyView(emptyText);
            listView.setEmptyView(emptyTextHint);
            gridView.setEmptyView(emptyImage);
        }

        if (savedInstanceState != null) {
            // restore selection
            savedSelection = savedInstanceState.getString("BUNDLE_SELECTED");
        }

        Intent comeIntent = getIntent();

        if (comeIntent != null) {
            fromMainView = comeIntent.getBooleanExtra("fromMainView", false);
        } else {
            fromMainView = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so other code can reach the menu; clearing first means repeated calls do not stack
        // duplicate items.
        optionsMenu = menu;

        menu.clear();
        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.favorites_action_menu, menu);

        // These three entries always go into the overflow menu, whatever the menu resource says.
        menu.findItem(R.id.favor_view_options).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.favor_capacity).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.favor_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Helpers and adapters are released and views unbound before super.onDestroy. The rename
        // dialog is dismissed here so its window does not outlive the activity.
        if (selectionManager != null) {
            selectionManager.release();
            selectionManager = null;
        }

        if (listView != null) {
            listView = null;
        }

        if (emptyText != null) {
            emptyText = null;
        }

        if (emptyTextHint != null) {
            emptyTextHint = null;
        }

        if (emptyImage != null) {
            emptyImage = null;
        }

        if (favoritePaths != null) {
            favoritePaths.clear();
            favoritePaths = null;
        }

        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }

        if (listAdapter != null) {
            listAdapter.recycleViews();
            listAdapter = null;
        }

        if (gridAdapter != null) {
            gridAdapter.recycleViews();
            gridAdapter = null;
        }

        if (favoritesStore != null) {
            favoritesStore = null;
        }

        if (app != null) {
            app = null;
        }

        if (actionBar != null) {
            actionBar = null;
        }

        if (optionsMenu != null) {
            optionsMenu = null;
        }

        if (dialogBuilder != null) {
            dialogBuilder = null;
        }

        if (dialogView != null) {
            dialogView = null;
        }

        if (pendingAdapter != null) {
            pendingAdapter = null;
        }

        if (listChoiceListener != null) {
            listChoiceListener = null;
        }

        if (selectAllCheckBox != null) {
            selectAllCheckBox = null;
        }

        if (checkedStates != null) {
            checkedStates = null;
        }

        if (savedSelection != null) {
            savedSelection = null;
        }

        if (toast != null) {
            toast = null;
        }

        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }

        ViewUnbinder.unbind(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The adapter item is the stored path string. This relies on adapter positions matching
        // favoritePaths indices, which holds because both adapters wrap that same list.
        String selected = parent.getItemAtPosition(position).toString();
        File f = new File(selected);
        // A folder that no longer exists is removed by position, then the list is sorted and
        // persisted, and a dialog names the last path segment.
        if (!f.exists()) {
            favoritePaths.remove(position);
            saveFavorites();
            favoritesStore.setFavorites(favoritePaths);
            selected = selected.substring(selected.lastIndexOf("/") + 1);
            showCannotFindDialog(selected);
            if (viewMode == 1) {
                listAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.notifyDataSetChanged();
            }
        } else if (fromMainView) {
            // Reuses the incoming extras and adds "path", so the caller gets back its own extras
            // plus the chosen folder.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("path", selected);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (!new File(selected).canRead()) {
            Toast.makeText(this, R.string.cannot_read_folder, Toast.LENGTH_SHORT).show();
        } else {
            // MainView is told where to go through the GOTO_TARGET_PATH extra and is marked as
            // opened from favorites.
            Intent intent = new Intent(this, MainView.class);
            intent.putExtra("fromFavorites", true);
            intent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", selected);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.favor_add:
            openFolderChooser();
            break;
        case R.id.favor_view_options:
            showViewOptions();
            break;
        case R.id.favor_sort:
        {
            int sortingOption1 = app.getAppSettings().readFavSortingOption1();
            int sortingOption2 = app.getAppSettings().readFavSortingOption2();
            // In split mode the stored second option is flipped before opening the dialog, so a
            // stored 0 is shown as 1 and a stored 1 as 0. Outside split mode it is passed
            // unchanged, and the sort listener receives the choice.
            if (SortingLayoutHelper.isSplitMode(sortingOption1)) {
                sortingOption2 = sortingOption2 == 0 ? 1 : 0;
            }
            sortDialog = new SortingOptionsDialog(this, sortListener, sortingOption1, sortingOption2, 1);
            sortDialog.show();
            break;
        }
        case R.id.favor_capacity:
            startActivity(new Intent(this, CapacityView.class));
            break;
        case R.id.favor_settings:
            // Request code 2 makes onActivityResult reload favorites and the view mode when
            // settings closes.
            startActivityForResult(new Intent(this, SettingView.class), 2);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else {

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Selection is saved only in choice mode with at least one item. Each selected item's path
        // is matched against every favorite, and each matching index is appended with a trailing
        // semicolon; for items at indices 0 and 2 the string is "0;2;". onCreate reads it back
        // into savedSelection.
        if (choiceMode == 1) {
            String selected = "";

            if (selectedItems.size() > 0) {

                FileItem item;

                for (int x = 0; x < selectedItems.size(); x++) {
                    item = (FileItem) selectedItems.get(x);

                    for (int i = 0; i < favoritePaths.size(); i++) {
                        if (item.getFile().getAbsolutePath().equals(favoritePaths.get(i))) {
                            selected += Integer.toString(i) + ";";
                         }
                    }
                }

                outState.putString("BUNDLE_SELECTED", selected);

            }

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the list in choice mode is forwarded to ListTouchHandler. A GridView is not a
        // ListView, so grid touches fall through; returning false leaves the view's normal click
        // and scroll handling in place.
        if (v instanceof ListView && choiceMode == 1) {

            return scrollListener.onTouch(v, event);
        }
        return false;
    }
}
