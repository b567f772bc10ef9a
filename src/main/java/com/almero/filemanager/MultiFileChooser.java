/*
 * Lets the user pick several files from internal memory, microSD or OTG storage. The picked files
 * go back to the caller as URIs, or in content-manage mode they are handed to ContentManageHelper.
 * The same fileItems list is shown in a list view or a grid view, and directories are loaded by
 * FileListLoader tasks started through startLoader. Taps, check boxes and drags all update one
 * shared selectedItems list and checkedStates map through toggleGridItem, onCheckedChanged and
 * setItemSelected, which enforce maxCount and refresh the action bar through updateSelectionUi.
 * onCreate reads the intent extras before it builds the views in a fixed order; onResume registers
 * a storage receiver that onPause unregisters; saved state keeps the checked positions and the
 * current directory.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.CustomCheckBox;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.ScrollTextView;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;
import com.almero.filemanager.view.adapter.OnItemCheckedListener;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;
import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SortingOptionsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiFileChooser extends BaseFileActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ArchiveResultListener, OnItemCheckedListener {
    /**
     * Read from the "collection" extra. When true, startLoader ignores its arguments and always
     * uses mode 7, the top path area is hidden, and the back key is not intercepted.
     */
    private Boolean collectionMode;
    List pendingItems;
    private AlertDialog sortDialog = null;
    RelativeLayout progressCircle = null;
    private ScrollTextView pathView;
    private ImageButton topButton;
    private ImageButton homeButton;
    Spinner rootDirSpinner;
    Spinner selectAllSpinner;
    ArrayList rootDirNames;
    ArrayList selectAllNames;
    private ArrayAdapter selectAllAdapter;
    private ActionBar actionBar;
    private TextView pathLabelView;
    private TextView collectionTitleView;
    private ContentManageHelper contentManager;
    private boolean touchHandled = false;
    private Boolean contentManageMode;
    ArrayAdapter rootDirAdapter;
    /**
     * FileItem objects currently chosen, in the order they were added; returnSelectedFiles builds
     * its URIs in this order.
     */
    List selectedItems;
    /**
     * Position-to-checked map shared with the list adapter through setCheckedItems, so changes
     * here show in the list rows. It is created in setupListAdapter and is null until
     * setupListView has run.
     */
    SparseBooleanArray checkedStates;
    private Boolean checkMemory;
    String mimeType;
    private Button listPositiveButton;
    private Button listNegativeButton;
    private Button gridPositiveButton;
    private Button gridNegativeButton;
    private FileItemOpener itemOpener;
    Menu optionsMenu;
    /**
     * Set only by the refresh menu item before it reloads with mode 3.
     */
    boolean refreshRequested = false;
    private String viewMode2;
    LinearLayout listLayout;
    LinearLayout gridLayout;
    private LinearLayout listButtonLayout;
    private LinearLayout gridButtonLayout;
    private Toast maxCountToast;
    /**
     * From the "max_count" extra, default 0; every limit check tests maxCount > 0, so zero or
     * below turns the limit off.
     */
    int maxCount;

    /**
     * Captured once when the activity object is built; setupActionBar uses it to decide whether
     * internal memory appears in the storage spinner, and later mount changes do not update it.
     */
    final String externalStorageState = Environment.getExternalStorageState();

    /**
     * Registered in onResume and unregistered in onPause, so it receives media broadcasts only
     * while the activity is in the foreground.
     */
    BroadcastReceiver storageReceiver = new MediaStateReceiver(this);

    TextView emptyTextView;
    ImageView emptyImageView;
    private View.OnKeyListener keyListener = new CheckToggleKeyListener(this);
    private View.OnClickListener homeClickListener = new StorageListClickListener(this);
    private AdapterView.OnItemSelectedListener rootDirSelectedListener = new StorageSpinnerListener3(this);
    private AdapterView.OnItemSelectedListener selectAllSelectedListener = new SelectAllSpinnerListener(this);
    private OnSortingSelectedListener sortOptionListener = new SortingPickerListener(this);
    /**
     * Entries of the loaded directory; both adapters are built over this same list, so a position
     * means the same item in either view.
     */
    List fileItems;
    String extensionFilter;

    /**
     * The row count of this provider query is added to the selection whenever maxCount is
     * enforced. If the query or getCount throws, the exception is printed and 0 is returned, so
     * the limit then counts only this activity's own selection.
     */
    final int getDesignItemCount() {
        Uri uri = Uri.parse("content://com.almero.homedeco.provider.designfile/mydesign");
        Cursor cur = null;
        ContentResolver cr = this.getContentResolver();
        int count = 0;
        try {
            cur = cr.query(uri, null, null, null, null);
            count = cur.getCount();
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Replaces every occurrence of original, not just a leading one, and copies the text between
     * matches. Example: path "/a/b/a", original "/a", replacement "X": the match at 0 appends "X",
     * the match at 4 appends "/b" and then "X", and begin becomes 6, which equals the length, so
     * nothing more is appended and the result is "X/bX".
     */
    private String replacePathPrefix(String path, String original, String replacement) {
        StringBuffer result = new StringBuffer();
        int begin = 0;
        int end = 0;

        for (;;) {
            end = path.indexOf(original, begin);

            // When there is no match at all the path is returned whole; when begin has reached the
            // end exactly, the empty tail is skipped.
            if (end < 0) {
                if (begin == 0) {
                    result.append(path);
                } else if (begin < path.length()) {
                    result.append(path.substring(begin));
                }

                break;
            }

            result.append(path.substring(begin, end));
            result.append(replacement);
            begin = end + original.length();
        }

        return result.toString();
    }

    /**
     * Runs after the GridView has already flipped the item's checked flag. It reads that flag and
     * brings selectedItems, checkedStates and the adapter's check mark in line with it, or undoes
     * the check when the limit would be passed.
     */
    private void toggleGridItem(GridView grid, int position) {
        SparseBooleanArray checked = grid.getCheckedItemPositions();
        FileItem fi = (FileItem) this.fileItems.get(position);
        if (checked.get(position)) {
            if (this.maxCount > 0) {
                // Only a file not yet recorded in checkedStates counts toward the limit, so
                // confirming an item that is already selected never shows the toast.
                if (!this.checkedStates.get(position)) {
                    // The +1 is the item being added. Example: with maxCount 5, one provider row
                    // and three selected, the count is 5 and the check is allowed; with four
                    // selected it is 6 and the check is undone.
                    int count = this.selectedItems.size() + this.getDesignItemCount() + 1;
                    if (count > this.maxCount) {
                        this.gridView.setItemChecked(position, false);
                        this.showMaxCountToast();
                        return;
                    }
                }
            }
            // indexOf keeps duplicates out, so a repeated check never adds the same item twice.
            if (this.selectedItems.indexOf(fi) == -1) {
                this.selectedItems.add(fi);
                this.checkedStates.put(position, true);
            }
            ((CheckableGridAdapter) this.gridAdapter).setChecked(position, true, false);
        } else {
            if (this.selectedItems.indexOf(fi) != -1) {
                this.selectedItems.remove(fi);
                this.checkedStates.put(position, false);
            }
            ((CheckableGridAdapter) this.gridAdapter).setChecked(position, false, false);
        }

        // The button bar for the active view mode (1 is list) appears once anything is selected,
        // and both bars hide at zero; updateSelectionUi applies the same rule together with the
        // title changes.
        if (this.selectedItems.size() == 0) {
            this.listButtonLayout.setVisibility(View.GONE);
            this.gridButtonLayout.setVisibility(View.GONE);
        } else {
            if (this.getViewMode() == 1) {
                this.listButtonLayout.setVisibility(View.VISIBLE);
            } else {
                this.gridButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        updateSelectionUi();
    }

    /**
     * Accepts only 1 and 2. onOptionsItemSelected applies it to the stored main sorting type, not
     * to the list/grid view mode.
     */
    final boolean isValidViewMode(int mode) {
        switch (mode) {
        case 1:
        case 2:
            return true;
        default:
            return false;
        }
    }

    /**
     * Called from onResume. If the current path lies under the microSD directory, or under the OTG
     * directory when that storage is enabled, and that storage is no longer "mounted", the
     * selection is cleared and the storage spinner moves to its first entry. The substring
     * comparison matches the behaviour of startsWith.
     */
    final void refreshStorageSelection() {
        String s2State = Environment.get2ndExternalStorageState();
        String s2Path = Environment.get2ndExternalStorageDirectory().getPath();
        String internalUsbState = null;
        String internalUsbPath = null;

        // OTG state and path are read only when storage 0 is enabled. The OTG branch below repeats
        // that check before it uses internalUsbPath, so the null default is not reached there.
        if (Global.isStorageEnabled(0)) {
            internalUsbState = Environment.getOTGStorageState();
            internalUsbPath = Environment.getOTGStorageDirectory().getPath();
        }
        String currentPath = app.getSearchEngine().getCurrentPath();
        if (currentPath.length() >= s2Path.length() && currentPath.substring(0, s2Path.length()).equals(s2Path)) {
            if ("mounted".equals(s2State) == false) {
                if (!this.selectedItems.isEmpty()) {
                    this.selectedItems.clear();
                }
                this.rootDirSpinner.setSelection(0);
            }
        } else if (Global.isStorageEnabled(0) && currentPath.length() >= internalUsbPath.length() && currentPath.substring(0, internalUsbPath.length()).equals(internalUsbPath)) {
            if ("mounted".equals(internalUsbState) == false) {
                if (!this.selectedItems.isEmpty()) {
                    this.selectedItems.clear();
                }
                this.rootDirSpinner.setSelection(0);
            }
        }
    }

    /**
     * Media broadcasts carry the storage path as a file URI, so the filter needs the "file" data
     * scheme to match them.
     */
    private void registerStorageReceiver() {
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        storageFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        storageFilter.addAction("android.intent.action.MEDIA_REMOVED");
        storageFilter.addAction("android.intent.action.MEDIA_EJECT");
        storageFilter.addDataScheme("file");
        this.registerReceiver(storageReceiver, storageFilter);
    }

    /**
     * With nothing selected, the action bar shows the collection title or the name of the storage
     * that holds the current path. Otherwise it shows the formatted count of selected items and
     * the button bar for the active view mode.
     */
    final void updateSelectionUi() {
        if (this.selectedItems.isEmpty()) {
            String currentPath;
            if (this.collectionMode) {
                this.collectionTitleView.setVisibility(View.VISIBLE);
                this.pathLabelView.setVisibility(View.INVISIBLE);
            } else {
                currentPath = app.getSearchEngine().getCurrentPath();
                // The external root is tested first and the first match wins; if no root matches,
                // the label keeps its previous text.
                if (currentPath.startsWith(app.getSearchEngine().getExternalRoot())) {
                    this.pathLabelView.setText(this.getString(R.string.microsd));
                } else if (currentPath.startsWith(app.getSearchEngine().getInternalRoot())) {
                    this.pathLabelView.setText(this.getString(R.string.internal_memory));
                } else if (Global.isStorageEnabled(0)) {
                    if (currentPath.startsWith(app.getSearchEngine().getOtgRoot())) {
                        this.pathLabelView.setText(this.getString(R.string.otg_storage));
                    }
                }
            }
            this.actionBar.setDisplayShowHomeEnabled(true);
            this.actionBar.setIcon(R.drawable.shortcut_filemanager);
            this.listButtonLayout.setVisibility(View.GONE);
            this.gridButtonLayout.setVisibility(View.GONE);
        } else {
            this.collectionTitleView.setVisibility(View.INVISIBLE);
            this.pathLabelView.setVisibility(View.VISIBLE);
            this.pathLabelView.setText(String.format(this.getString(R.string.n_selected), this.selectedItems.size()));
            if (this.getViewMode() == 1) {
                this.listButtonLayout.setVisibility(View.VISIBLE);
            } else {
                this.gridButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Outside collection mode this rebuilds the path strip. The matching storage root in the
     * current path is rewritten through that root's format string, and the top and home buttons
     * are set by whether the path sits at a root. If no root matches, the displayed path is the
     * empty string.
     */
    final void updatePathDisplay() {
        if (!this.collectionMode) {
            String currentPath = new String();
            String currentDir = app.getSearchEngine().getCurrentPath();
            if (currentDir.startsWith(app.getSearchEngine().getExternalRoot())) {
                currentPath = replacePathPrefix(currentDir, app.getSearchEngine().getExternalRoot(),
                        String.format(getString(R.string.external_pathform), app.getSearchEngine().getExternalRoot()));
            } else if (currentDir.startsWith(app.getSearchEngine().getInternalRoot())) {
                currentPath = replacePathPrefix(currentDir, app.getSearchEngine().getInternalRoot(),
                        String.format(getString(R.string.internal_pathform), app.getSearchEngine().getInternalRoot()));
            } else if (Global.isStorageEnabled(0)) {
                if (currentDir.startsWith(app.getSearchEngine().getOtgRoot())) {
                    currentPath = replacePathPrefix(currentDir, app.getSearchEngine().getOtgRoot(),
                            String.format(getString(R.string.otg_pathform), app.getSearchEngine().getOtgRoot()));
                }
            }
            if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
                this.pathView.setText(currentPath);
            } else {
                // Show the last path segment in bold
                SpannableStringBuilder spannable = new SpannableStringBuilder(currentPath);
                // Example: for a displayed "Storage/Music/Jazz", only "Jazz" after the last slash
                // is bold; with no slash, begin is -1 and the whole string becomes bold.
                int begin = currentPath.lastIndexOf("/");
                spannable.setSpan(new StyleSpan(Typeface.BOLD), begin + 1, currentPath.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.pathView.setText(spannable);
            }
            if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
                // At any storage root the top button is disabled and the home button hidden.
                this.topButton.setEnabled(false);
                this.homeButton.setVisibility(View.GONE);
            } else {
                this.topButton.setEnabled(true);
                this.homeButton.setEnabled(true);
                this.homeButton.setVisibility(View.VISIBLE);
            }

            // The scroll restarts after each text change, so a new path scrolls from its start.
            this.pathView.resetScroll();
            this.pathView.startScroll();
        }
    }

    /**
     * Builds the custom action bar. The storage spinner lists internal memory, microSD and OTG in
     * that order, each only if mounted at this moment, followed by three fixed entries ending in
     * "dummy". The select-all spinner holds select all, deselect all and "dummy". Both spinners
     * start hidden.
     */
    private void setupActionBar() {
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.rootDirNames = new ArrayList<String>();
        this.selectAllNames = new ArrayList<String>();
        if ("mounted".equals(this.externalStorageState)) {
            this.rootDirNames.add(getString(R.string.internal_memory));
        }
        // When Build.MODEL equals the string tested here, the microSD and OTG entries are never
        // offered.
        if (!Build.MODEL.equals("almero_sdk_addon")) {
            if ("mounted".equals(Environment.get2ndExternalStorageState())) {
                this.rootDirNames.add(getString(R.string.microsd));
            }
            if (Global.isStorageEnabled(0)) {
                if ("mounted".equals(Environment.getOTGStorageState())) {
                    this.rootDirNames.add(getString(R.string.otg_storage));
                }
            }
        }
        this.rootDirNames.add("dummy0");
        this.rootDirNames.add("dummy1");
        this.rootDirNames.add("dummy");

        this.selectAllNames.add(getString(R.string.select_all));
        this.selectAllNames.add(getString(R.string.deselect_all));
        this.selectAllNames.add("dummy");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View multiModeLayout = (View) inflater.inflate(R.layout.multimode_title_layout_multichooser, (ViewGroup) findViewById(R.id.root_multimode));
        this.pathLabelView = (TextView) multiModeLayout.findViewById(R.id.dummy_text);
        this.collectionTitleView = (TextView) multiModeLayout.findViewById(R.id.multichooser_collection_title);
        this.rootDirSpinner = (Spinner) multiModeLayout.findViewById(R.id.spinner_root_dir);
        this.rootDirSpinner.setVisibility(View.INVISIBLE);
        this.selectAllSpinner = (Spinner) multiModeLayout.findViewById(R.id.spinner_all_selsect);
        this.selectAllSpinner.setVisibility(View.INVISIBLE);
        this.rootDirAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, this.rootDirNames);
        this.selectAllAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, this.selectAllNames);
        this.rootDirAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        this.selectAllAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        this.rootDirSpinner.setAdapter(this.rootDirAdapter);
        this.selectAllSpinner.setAdapter(this.selectAllAdapter);

        this.pathLabelView.setVisibility(View.VISIBLE);
        this.pathLabelView.setFocusable(true);
        this.pathLabelView.setText(getString(R.string.internal_memory));
        this.pathLabelView.setOnClickListener(homeClickListener);
        this.rootDirSpinner.setOnItemSelectedListener(rootDirSelectedListener);
        this.selectAllSpinner.setOnItemSelectedListener(selectAllSelectedListener);

        this.actionBar.setCustomView(multiModeLayout);
        // indexOf finds the last entry, so each spinner starts on the fixed "dummy" entry rather
        // than on a storage name or a select action.
        this.rootDirSpinner.setSelection(this.rootDirNames.indexOf("dummy"));
        this.selectAllSpinner.setSelection(this.selectAllNames.indexOf("dummy"));
        // In collection mode the storage label is hidden and a fixed "select file" title is shown
        // instead.
        if (this.collectionMode) {
            this.rootDirSpinner.setVisibility(View.INVISIBLE);
            this.pathLabelView.setVisibility(View.INVISIBLE);
            this.collectionTitleView.setVisibility(View.VISIBLE);
            this.collectionTitleView.setText(R.string.select_file);
        }
    }

    /**
     * The overlay gets its own touch listener; isProgressShowing reads its visibility to block
     * input across the activity.
     */
    private void setupProgressCircle() {
        this.progressCircle = (RelativeLayout) findViewById(R.id.progcircle);
        this.progressCircle.setOnTouchListener(new ConsumeTouchListener2(this));
    }

    /**
     * Order matters here. setupListAdapter must run before the view gets its adapter, and
     * setupListTouchHandler needs both listView and listAdapter to be non-null, otherwise
     * scrollDelegate stays null. The adapter's selection listener is set last so that it receives
     * that handler.
     */
    private void setupListView() {
        this.setupListAdapter();
        this.listView = (CustomListView) findViewById(R.id.listview_main);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnTouchListener(this);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        this.listView.setOnScrollListener(this.scrollListener);
        this.listView.setOnKeyListener(this.keyListener);
        this.listView.setDivider(this.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
        this.listLayout = (LinearLayout) findViewById(R.id.listview_layout);
        this.listButtonLayout = (LinearLayout) findViewById(R.id.listview_button);
        this.listButtonLayout.setVisibility(View.GONE);
        this.listPositiveButton = (Button) findViewById(R.id.positiveBtn_list);
        // The positive button reads "delete" in content-manage mode and "OK" otherwise.
        if (this.contentManageMode) {
            this.listPositiveButton.setText(R.string.delete);
        } else {
            this.listPositiveButton.setText(R.string.ok);
        }
        this.listNegativeButton = (Button) findViewById(R.id.negativeBtn_list);
        this.listPositiveButton.setOnClickListener(new ChooserUpClickListener(this));
        this.listNegativeButton.setOnClickListener(new ChooserRefreshClickListener(this));
        this.setupListTouchHandler();
        this.listAdapter.setSelectionListener(this.scrollDelegate);
        // The list layout is visible only in view mode 1, so setupViewMode must have run first.
        if (this.getViewMode() == 1) {
            this.listLayout.setVisibility(View.VISIBLE);
        } else {
            this.listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setupListView for the grid. The grid is visible only in view mode 0, the value
     * setupViewMode sets for the "grid" extra. This activity registers as the adapter's checked
     * listener, so drags reach onItemChecked.
     */
    private void setupGridView() {
        this.setupGridAdapter();
        this.gridView = (GridView) findViewById(R.id.gridview_main);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnTouchListener(this);
        this.gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        this.gridLayout = (LinearLayout) findViewById(R.id.gridview_layout);
        this.gridButtonLayout = (LinearLayout) findViewById(R.id.gridview_button);
        this.gridButtonLayout.setVisibility(View.GONE);
        this.gridPositiveButton = (Button) findViewById(R.id.positiveBtn_grid);
        if (this.contentManageMode) {
            this.gridPositiveButton.setText(R.string.delete);
        } else {
            this.gridPositiveButton.setText(R.string.ok);
        }
        this.gridNegativeButton = (Button) findViewById(R.id.negativeBtn_grid);
        this.gridPositiveButton.setOnClickListener(new ChooserUpButtonListener(this));
        this.gridNegativeButton.setOnClickListener(new ChooserRefreshButtonListener(this));
        this.setupGridTouchHandler();
        ((CheckableGridAdapter) this.gridAdapter).setOnItemCheckedListener(this);
        if (this.getViewMode() == 0) {
            this.gridLayout.setVisibility(View.VISIBLE);
        } else {
            this.gridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Below every storage root and outside collection mode, this clears the selection, starts
     * loader mode 5 and returns true so the back key is consumed. At a root or in collection mode
     * it returns false and onKeyDown passes the key on.
     */
    private boolean clearSelectionOnBack() {
        if (!app.getSearchEngine().isAtInternalRoot() && !app.getSearchEngine().isAtExternalRoot() && !app.getSearchEngine().isAtOtgRoot()) {
            if (!this.collectionMode) {
                this.checkedStates.clear();
                this.selectedItems.clear();
                this.startLoader(5, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing at a storage root; otherwise it clears the selection and starts loader mode 6.
     */
    private void openTopDirectory() {
        if (!app.getSearchEngine().isAtInternalRoot() && !app.getSearchEngine().isAtExternalRoot() && !app.getSearchEngine().isAtOtgRoot()) {
            this.checkedStates.clear();
            this.selectedItems.clear();
            this.startLoader(6, null);
        }
    }

    /**
     * Hands the selection list itself to the helper with action code 4.
     */
    private void sendSelectionToManager() {
        this.contentManager.performAction(4, this.selectedItems);
    }

    /**
     * Nothing happens while progress shows. Every item must still exist, and with "check_memory"
     * the summed sizes must stay below free internal space. One file goes back as intent data and
     * several go back as ClipData, with read permission granted, RESULT_OK set and the activity
     * finished.
     */
    private void returnSelectedFiles() {
        if (!this.isProgressShowing()) {
            Iterator i$ = this.selectedItems.iterator();

            while (i$.hasNext()) {
                FileItem item = (FileItem) i$.next();
                // A single missing file aborts the whole return with a toast, so none of the other
                // files are sent either.
                if (!item.exists()) {
                    Toast.makeText(this, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (this.checkMemory) {
                long leftSize = CapacityView.getInternalFreeSize();
                long totalSize = 0;
                for (FileItem item : (List<FileItem>) this.selectedItems) {
                    totalSize += item.getSize();
                }
                // Example: with 100 bytes free, a selection totalling 100 is refused because the
                // test is >=, while 99 passes.
                if (totalSize >= leftSize) {
                    showNoMemoryDialog();
                    return;
                }
            }
            Intent returnIntent = new Intent();
            List uriList = new ArrayList();
            for (FileItem item : (List<FileItem>) this.selectedItems) {
                uriList.add(Uri.fromFile(item.getFile()));
            }

            // An empty selection shows a toast and keeps the activity open.
            if (uriList.size() == 0) {
                Toast.makeText(this, R.string.select_files, Toast.LENGTH_SHORT).show();
            } else {
                // The first URI seeds the ClipData with the intent's MIME type, and the rest are
                // appended in selection order.
                if (uriList.size() != 1) {
                    ClipData.Item clipItem0;
                    String[] mimeTypes = { this.mimeType };
                    clipItem0 = new ClipData.Item((Uri) uriList.get(0));
                    ClipData clipData = new ClipData(null, mimeTypes, clipItem0);
                    for (int i = 1; i < uriList.size(); i++) {
                        clipItem0 = new ClipData.Item((Uri) uriList.get(i));
                        clipData.addItem(clipItem0);
                    }
                    returnIntent.setClipData(clipData);
                } else {
                    returnIntent.setData((Uri) uriList.get(0));
                }

                returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setResult(Activity.RESULT_OK, returnIntent);
                this.finish();
            }
        }
    }

    /**
     * Chooses between handing the selection to the content manager and returning it to the caller,
     * based on the intent action read in onCreate.
     */
    final void finishSelection() {
        if (this.contentManageMode) {
            this.sendSelectionToManager();
        } else {
            this.returnSelectedFiles();
        }

    }

    /**
     * Uses contains rather than startsWith, and the microSD root is tested first. If no root
     * matches, the selection is cleared but nothing is loaded.
     */
    private void goHome() {
        // The path is read before the selection is cleared. The loader mode follows the matched
        // root: 1 for microSD, 0 for internal memory and 2 for OTG.
        String currentPath = app.getSearchEngine().getCurrentPath();
        this.checkedStates.clear();
        this.selectedItems.clear();
        if (currentPath.contains(app.getSearchEngine().getExternalRoot())) {
            this.startLoader(1, null);
        } else if (currentPath.contains(app.getSearchEngine().getInternalRoot())) {
            this.startLoader(0, null);
        } else if (Global.isStorageEnabled(0)) {
            if (currentPath.contains(app.getSearchEngine().getOtgRoot())) {
                this.startLoader(2, null);
            }
        }
    }

    /**
     * Resets the selection everywhere: the shared list and map, the checked flag of every loaded
     * position in both views, and the grid adapter's marks, then refreshes the title.
     */
    final void clearAllSelections() {
        this.selectedItems.clear();
        this.checkedStates.clear();

        for (int i = 0; i < this.fileItems.size(); ++i) {
            this.listView.setItemChecked(i, false);
            this.gridView.setItemChecked(i, false);
        }
        ((CheckableGridAdapter) this.gridAdapter).setCheckMode(2, this.fileItems.size());
        this.updateSelectionUi();
    }

    /**
     * A "viewmode" extra of "grid" selects view mode 0; any other value, including a missing
     * extra, selects 1, the list.
     */
    private void setupViewMode() {
        if (this.viewMode2 != null && this.viewMode2.equals("grid")) {
            this.setViewMode(0);
        } else {
            this.setViewMode(1);
        }
    }

    /**
     * The dialog is not cancelable, so the user must press OK; returnSelectedFiles shows it when
     * the selected sizes reach the free internal space.
     */
    private void showNoMemoryDialog() {
        AlertDialog memoryDialog = new AlertDialog.Builder(this).setTitle(R.string.import_file)
                .setMessage(R.string.dhf_no_memory)
                .setPositiveButton(R.string.ok, new EmptyDialogClickListener(this)).setCancelable(false).create();
        memoryDialog.show();
    }

    /**
     * The number shown is maxCount minus the provider count only, not minus the current selection.
     * Example: maxCount 5 with 3 provider rows gives rest 2 and the plural text with 2; a rest of
     * 1 uses the singular text, and 0 or less uses the zero text.
     */
    final void showMaxCountToast() {
        int count = this.getDesignItemCount();
        int rest = this.maxCount - count;
        if (rest == 1) {
            this.maxCountToast.setText(R.string.dhf_exceeded_maximum_num_singular);
        } else if (rest > 1) {
            this.maxCountToast.setText(this.getString(R.string.dhf_exceeded_maximum_num, rest));
        } else {
            this.maxCountToast.setText(R.string.dhf_exceeded_maximum_num_zero);
        }
        this.maxCountToast.show();
    }

    /**
     * Whatever the reported result, every selection is dropped and the current directory is
     * reloaded with mode 3.
     */
    @Override
    public void onResult(int result, File resultFile, boolean selfOpened) {
        this.clearAllSelections();
        this.startLoader(3, null);
    }

    /**
     * Maps a mode to a FileListLoader of the same number. Only mode 4 passes the path; the others
     * pass an empty string. In collection mode both arguments are ignored and mode 7 is used, and
     * a mode outside 0–6 starts nothing.
     */
    public void startLoader(int mode, String path) {
        if (this.collectionMode) {
            FileListLoader task = new FileListLoader(this, 7);
            task.execute(new String[] { "" });
        } else {
            switch (mode) {
            case 0: {
                FileListLoader task = new FileListLoader(this, 0);
                task.execute(new String[] { "" });
                break;
            }
            case 1: {
                FileListLoader task = new FileListLoader(this, 1);
                task.execute(new String[] { "" });
                break;
            }
            case 2: {
                FileListLoader task = new FileListLoader(this, 2);
                task.execute(new String[] { "" });
                break;
            }
            case 3: {
                FileListLoader task = new FileListLoader(this, 3);
                task.execute(new String[] { "" });
                break;
            }
            case 4: {
                FileListLoader task = new FileListLoader(this, 4);
                task.execute(new String[] { path });
                break;
            }
            case 5: {
                FileListLoader task = new FileListLoader(this, 5);
                task.execute(new String[] { "" });
                break;
            }
            case 6: {
                FileListLoader task = new FileListLoader(this, 6);
                task.execute(new String[] { "" });
                break;
            }
            }
        }
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
        // A drag across the grid passes folders too; they are never selected, as in the list.
        if (((FileItem) this.fileItems.get(position)).isDirectory()) {
            ((CheckableGridAdapter) this.gridAdapter).setChecked(position, false, false);
            return;
        }
        // The view's flag must be set first, because toggleGridItem reads the grid's checked
        // positions to decide between adding and removing.
        this.gridView.setItemChecked(position, checked);
        this.toggleGridItem(this.gridView, position);
        this.invalidateOptionsMenu();
    }

    /**
     * Adds or removes the item at position in selectedItems, then shows or hides the button bar.
     * On a refused check it also clears that position in checkedStates and in the list view, and
     * redraws the adapter so the row's box unticks.
     */
    public void setItemSelected(int position, boolean checked) {
        FileItem fi = (FileItem) this.fileItems.get(position);
        // A drag down the check column keeps to the limit, as the check box does.
        if (checked && this.maxCount > 0 && this.selectedItems.indexOf(fi) == -1
                && this.selectedItems.size() + this.getDesignItemCount() + 1 > this.maxCount) {
            this.checkedStates.put(position, false);
            this.listView.setItemChecked(position, false);
            this.listAdapter.notifyDataSetChanged();
            this.showMaxCountToast();
            return;
        }
        if (checked) {
            if (this.selectedItems.indexOf(fi) == -1) {
                this.selectedItems.add(fi);
            }
        } else if (this.selectedItems.indexOf(fi) != -1) {
            this.selectedItems.remove(fi);
        }

        // Same button-bar rule as in toggleGridItem.
        if (this.selectedItems.size() == 0) {
            this.listButtonLayout.setVisibility(View.GONE);
            this.gridButtonLayout.setVisibility(View.GONE);
        } else {
            if (this.getViewMode() == 1) {
                this.listButtonLayout.setVisibility(View.VISIBLE);
            } else {
                this.gridButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        this.updateSelectionUi();
    }

    /**
     * checkedStates is created here and handed to the adapter, so the list rows and the activity
     * share one map; rebuilding the adapter drops every checked flag.
     */
    protected void setupListAdapter() {
        this.listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_chooser, this.fileItems);
        this.checkedStates = new SparseBooleanArray();
        this.listAdapter.setCheckedItems(this.checkedStates);
    }

    /**
     * The flag is cleared at the start of every touch event, before any child handler sees the
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.touchHandled = false;
        return super.dispatchTouchEvent(ev);
    }

    protected void setupGridAdapter() {
        this.gridAdapter = new CheckableGridAdapter(this, R.layout.grid_item_main, this.fileItems);
    }

    /**
     * The handler is built from the view and the adapter and reset at once; setupListView then
     * gives it to the adapter as its selection listener.
     */
    protected void setupListTouchHandler() {
        if (this.listView != null && this.listAdapter != null) {
            this.scrollDelegate = new ListTouchHandler(this, this.listView, this.listAdapter);
            this.scrollDelegate.reset();
        } else {
            this.scrollDelegate = null;
        }
    }

    /**
     * The grid handler is kept in viewSettings, where onTouch forwards grid touches.
     */
    protected void setupGridTouchHandler() {
        if (this.gridView != null && this.gridAdapter != null) {
            this.viewSettings = new GridTouchListener(this.gridView, (CheckableGridAdapter) this.gridAdapter);
        } else {
            this.scrollDelegate = null;
        }
    }

    /**
     * The overlay's visibility is the busy flag that the input handlers check, so
     * setupProgressCircle must run before any of them can fire.
     */
    public boolean isProgressShowing() {
        return this.progressCircle.getVisibility() == View.VISIBLE;
    }

    /**
     * The box index is the position in fileItems, and folders are ignored. checkedStates and the
     * list view's flag follow the box. selectedItems changes, and the title refreshes, only when
     * the item's membership actually changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CustomCheckBox checkBox = (CustomCheckBox) buttonView;
        FileItem fi = (FileItem) this.fileItems.get(checkBox.getIndex());
        if (!fi.isDirectory()) {
            // The limit of toggleGridItem, for a file not yet selected.
            if (isChecked && this.maxCount > 0 && this.selectedItems.indexOf(fi) == -1
                    && this.selectedItems.size() + this.getDesignItemCount() + 1 > this.maxCount) {
                this.checkedStates.put(checkBox.getIndex(), false);
                checkBox.setChecked(false);
                this.showMaxCountToast();
                return;
            }
            this.checkedStates.put(checkBox.getIndex(), isChecked);
            // The list view is updated only when its flag differs from the box.
            if (this.listView.isItemChecked(checkBox.getIndex()) != isChecked) {
                this.listView.setItemChecked(checkBox.getIndex(), isChecked);
            }

            if (isChecked) {
                if (this.selectedItems.indexOf(fi) == -1) {
                    this.selectedItems.add(fi);
                    this.updateSelectionUi();
                }
            } else if (this.selectedItems.indexOf(fi) != -1) {
                this.selectedItems.remove(fi);
                this.updateSelectionUi();
            }

            this.invalidateOptionsMenu();
        }
    }

    /**
     * Both the top and home buttons land here, and any id other than the home button is treated as
     * the top button. The selection is cleared before navigating, and nothing happens while
     * progress shows.
     */
    @Override
    public void onClick(View v) {
        if (!this.isProgressShowing()) {
            this.selectedItems.clear();
            this.checkedStates.clear();
            switch (v.getId()) {
            case R.id.homebtn:
                this.goHome();
                break;
            default:
                this.openTopDirectory();
            }

            this.invalidateOptionsMenu();
        }
    }

    /**
     * Only the adapter of the visible view mode is invalidated so it redraws; optionsMenu is the
     * menu kept by onCreateOptionsMenu.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.invalidateOptionsMenu();
        if (this.getViewMode() == 1) {
            this.listAdapter.notifyDataSetInvalidated();
        } else {
            this.gridAdapter.notifyDataSetInvalidated();
        }

        this.optionsMenu.close();
    }

    /**
     * Intent settings are read before the views are built, because the setup methods consult
     * contentManageMode, collectionMode and the view mode. A fresh start loads with mode 0. A
     * restore puts back only the checked positions and the directory, then loads with mode 3. A
     * restore bundle without "SAVE_DATA" finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Intent intent = this.getIntent();

        // Content-manage mode is on only for the action string tested here, and only then is
        // ContentManageHelper created; onDestroy releases it.
        this.contentManageMode = (Boolean) "com.almero.filemanager.CONTENT_MANAGE".equals(intent.getAction());
        if (this.contentManageMode) {
            this.contentManager = new ContentManageHelper(this);
        }

        this.extensionFilter = intent.getStringExtra("extension");
        this.collectionMode = intent.getBooleanExtra("collection", false);
        this.checkMemory = intent.getBooleanExtra("check_memory", false);
        this.viewMode2 = intent.getStringExtra("viewmode");
        this.maxCount = intent.getIntExtra("max_count", 0);
        this.mimeType = intent.getType();
        this.itemOpener = new FileItemOpener(this);
        this.actionBar = this.getActionBar();
        this.pathView = (ScrollTextView) findViewById(R.id.path);
        this.pathView.setOnTouchListener(this);
        this.emptyTextView = (TextView) findViewById(R.id.empty_text);
        this.emptyImageView = (ImageView) findViewById(R.id.empty_image);
        this.topButton = (ImageButton) findViewById(R.id.topbtn);
        this.homeButton = (ImageButton) findViewById(R.id.homebtn);
        this.topButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        // The lists are created before setup, because both adapters are built over fileItems.
        this.fileItems = new ArrayList();
        this.selectedItems = new ArrayList();
        this.pendingItems = new ArrayList();

        // setupViewMode must come before the list and grid setup, which choose layout visibility
        // from getViewMode; setupProgressCircle also comes first because the handlers query
        // isProgressShowing.
        this.setupViewMode();
        this.setupProgressCircle();
        this.setupActionBar();
        this.setupListView();
        this.setupGridView();

        this.updatePathDisplay();
        if (this.collectionMode) {
            findViewById(R.id.top_area).setVisibility(View.GONE);
            this.emptyTextView.setText(R.string.no_file);
            this.emptyImageView.setImageResource(R.drawable.no_folder_icon_2);
        }

        // One toast is made and reused, so repeated limit hits change its text instead of stacking
        // new toasts.
        this.maxCountToast = Toast.makeText(this, R.string.dhf_exceeded_maximum_num_singular, Toast.LENGTH_SHORT);
        if (savedInstanceState == null) {
            this.startLoader(0, null);
        } else {
            Bundle savedData = savedInstanceState.getBundle("SAVE_DATA");
            if (savedData != null) {
                // Only checkedStates is refilled here; selectedItems stays empty after a restore.
                boolean[] oldStates = savedData.getBooleanArray("CHECKED_STATES");

                for (int i = 0; i < oldStates.length; ++i) {
                    if (oldStates[i]) {
                        this.checkedStates.put(i, true);
                    }
                }

                app.getSearchEngine().setCurrentPath(savedData.getString("CURRENT_DIR"), true);
                this.startLoader(3, null);
            } else {
                this.finish();
            }
        }
    }

    /**
     * Item ids 2 (sorting) and 3 (refresh) are the ids onOptionsItemSelected switches on;
     * onPrepareOptionsMenu rebuilds the same items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        menu.clear();
        menu.add(Menu.NONE, 2, 0, this.getString(R.string.sorting_options)).setIcon(R.drawable.actionbar_icon_array_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 3, 0, this.getString(R.string.refresh)).setIcon(R.drawable.actionbar_icon_refresh_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the content manager and the list adapter, empties and drops the lists, nulls the
     * view references, unbinds the window's view tree and requests garbage collection, then calls
     * super last.
     */
    @Override
    protected void onDestroy() {
        if (this.contentManager != null) {
            this.contentManager.release();
            this.contentManager = null;
        }

        if (this.pathView != null) {
            this.pathView = null;
        }

        if (this.emptyTextView != null) {
            this.emptyTextView = null;
        }

        if (this.emptyImageView != null) {
            this.emptyImageView = null;
        }

        if (this.topButton != null) {
            this.topButton = null;
        }

        if (this.homeButton != null) {
            this.homeButton = null;
        }

        if (this.listView != null) {
            this.listView = null;
        }

        if (this.listAdapter != null) {
            this.listAdapter.release();
            this.listAdapter = null;
        }

        if (this.checkedStates != null) {
            this.checkedStates = null;
        }

        if (this.fileItems != null) {
            this.fileItems.clear();
            this.fileItems = null;
        }

        if (this.selectedItems != null) {
            this.selectedItems.clear();
            this.selectedItems = null;
        }

        if (this.pendingItems != null) {
            this.pendingItems.clear();
            this.pendingItems = null;
        }

        if (this.rootDirNames != null) {
            this.rootDirNames.clear();
            this.rootDirNames = null;
        }

        if (this.selectAllNames != null) {
            this.selectAllNames.clear();
            this.selectAllNames = null;
        }

        if (this.actionBar != null) {
            this.actionBar = null;
        }

        if (this.app != null) {
            this.app = null;
        }

        if (this.optionsMenu != null) {
            this.optionsMenu = null;
        }

        if (this.sortDialog != null) {
            this.sortDialog = null;
        }

        if (this.itemOpener != null) {
            this.itemOpener = null;
        }

        ViewUnbinder.unbind(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }

    /**
     * Folders open through itemOpener in both views. A tap on a file toggles it only in the grid;
     * list rows for files are handled by their check boxes through onCheckedChanged. The menu is
     * invalidated afterwards so its items match the selection.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (((FileItem) this.fileItems.get(position)).isDirectory()) {
            this.itemOpener.openItem((FileItem) this.fileItems.get(position));
        } else if (parent instanceof GridView) {
            this.toggleGridItem((GridView) parent, position);
        }

        this.invalidateOptionsMenu();
    }

    /**
     * Back is swallowed while progress shows. Below a storage root it clears the selection and
     * loads mode 5 instead of leaving; otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (this.isProgressShowing()) {
                return true;
            }

            if (this.clearSelectionOnBack()) {
                return true;
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing happens while busy. Id 2 opens the sorting dialog with the stored main type and an
     * adjusted sub type; id 3 sets refreshRequested and reloads with mode 3. Every path ends with
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.isProgressShowing()) {
            return super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
            case 2: {
                int mainType = app.getAppSettings().readSortingOption1();
                int subType = app.getAppSettings().readSortingOption2();
                // For main types 1 and 2 the dialog gets the opposite sub type
                int dialogSubType = 1;
                if (this.isValidViewMode(mainType)) {
                    if (subType != 0) {
                        dialogSubType = 0;
                    }
                } else {
                    dialogSubType = subType;
                }

                this.sortDialog = new SortingOptionsDialog(this, this.sortOptionListener, mainType, dialogSubType, 0);
                this.sortDialog.show();
                break;
            }

            case 3:
                this.refreshRequested = true;
                this.startLoader(3, null);
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerStorageReceiver in onResume, so each resume registers the receiver
        // once and each pause unregisters it.
        this.unregisterReceiver(this.storageReceiver);
    }

    /**
     * Rebuilt on every invalidateOptionsMenu. Both items appear only while nothing is selected,
     * and returning false while progress shows keeps the menu from being displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        if (!this.isProgressShowing()) {
            if (this.selectedItems.size() == 0) {
                menu.add(Menu.NONE, 2, 0, this.getString(R.string.sorting_options)).setIcon(R.drawable.actionbar_icon_array_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, 3, 0, this.getString(R.string.refresh)).setIcon(R.drawable.actionbar_icon_refresh_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The storage check runs before the receiver is registered, so a storage removed while the
        // activity was paused is handled on return.
        refreshStorageSelection();
        registerStorageReceiver();
    }

    /**
     * Stores one flag per loaded entry, true only for regular files marked in checkedStates, plus
     * the current directory; onCreate reads both under "SAVE_DATA". Example: entries folder, file,
     * file with positions 0 and 2 checked give {false, false, true}.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean[] previouslyChecked = new boolean[this.fileItems.size()];

        for (int i = 0; i < this.fileItems.size(); ++i) {
            if (((FileItem) this.fileItems.get(i)).isRegularFile() && this.checkedStates.get(i)) {
                previouslyChecked[i] = true;
            } else {
                previouslyChecked[i] = false;
            }
        }

        Bundle state = new Bundle();
        state.putBooleanArray("CHECKED_STATES", previouslyChecked);
        state.putString("CURRENT_DIR", app.getSearchEngine().getCurrentPath());
        outState.putBundle("SAVE_DATA", state);
    }

    /**
     * While progress shows, every touch on the list, grid and path is consumed. Grid and list
     * touches go to their touch handlers. On the path, a press resets the scroll, unselects the
     * view and enables manual scrolling, and a release selects it again. Returning false lets the
     * view handle the event too.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.isProgressShowing()) {
            return true;
        } else {
            switch (v.getId()) {
            case R.id.gridview_main:
                return this.viewSettings.onTouch(v, event);
            case R.id.listview_main:
                return this.scrollDelegate.onTouch(v, event);
            case R.id.path:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ScrollTextView) v).resetScroll();
                    v.setSelected(false);
                    ((ScrollTextView) v).setMovementMethod(new ScrollingMovementMethod());
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setSelected(true);
                    return false;
                }
            }
            return false;
        }
    }
}
