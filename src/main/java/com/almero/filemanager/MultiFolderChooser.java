package com.almero.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SortingOptionsDialog;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileItemSorter;
import com.almero.filemanager.view.CustomCheckBox;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.ScrollTextView;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity for choosing several folders. confirmSelection returns their absolute paths to the
 * caller under "file_path" with RESULT_OK.
 */
public class MultiFolderChooser extends BaseFileActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener  {
    SparseBooleanArray checkedStates;
    private FolderOpener fileClickHandler;
    private LinearLayout listButtonLayout;
    private Button positiveButton, negativeButton;
    ArrayList rootItems;
    ArrayList selectAllItems;
    Spinner rootSpinner, selectAllSpinner;
    TextView emptyText;
    private TextView selectedCountText;
    ArrayAdapter rootAdapter;
    private ArrayAdapter selectAllAdapter;
    LinearLayout listLayout;
    List fileList;
    List selectedFiles; // list of selected {@link FileItem}
    ImageView emptyImage;
    private ScrollTextView pathView;
    private ImageButton topButton, homeButton;
    private ActionBar actionBar;
    Menu optionsMenu;

    /**
     * String indicating external storage state
     */
    final String state = Environment.getExternalStorageState();

    /**
     * Reset on every dispatched touch event.
     */
    private boolean touchHandled = false;

    /**
     * The sorting options dialog.
     */
    private AlertDialog dialog = null;

    /**
     * A layout that shows progress while folders are being loaded.
     */
    RelativeLayout progressLayout = null;

    boolean refreshRequested = false;

    /**
     * This broadcast receiver listens to media mounted/unmounted/removed/eject broadcast actions.
     */
    BroadcastReceiver storageReceiver = new MediaStateReceiver(this);

    /**
     * A click listener for the title text view in the ActionBar.
     */
    private View.OnClickListener titleClickListener = new FolderStorageClickListener(this);

    /**
     * Handles selections in the root directory spinner.
     */
    private AdapterView.OnItemSelectedListener rootSelectedListener = new StorageSpinnerListener4(this);

    /**
     * Handles selections in the 'select all' spinner.
     */
    private AdapterView.OnItemSelectedListener selectAllSelectedListener = new SelectionSpinnerListener(this);

    /**
     * Receives the option chosen in the sorting options dialog.
     */
    private OnSortingSelectedListener sortingSelectedListener = new SortPickerListener2(this);


    /**
     * Replaces {@link String#replaceAll(String, String)} which is expensive
     * due to compiling of regex pattern. This handles simple substitution.
     * 
     * @param	origStr	original string to process
     * @param	str	sequence to replace
     * @param	replacementStr sequence to replace {@code str}
     * @return A {@link String} that represents resulting string
     */
    private String replaceAllIn(String origStr, String str, String replacementStr) {
        StringBuffer sb = new StringBuffer();
        int index1 = 0;
        int index2 = 0;
        int patternLen = str.length();
        // Matches are replaced left to right without overlap, since each search resumes just past
        // the previous match. Example: replaceAllIn("/a/b/a", "/a", "X") gives "X/bX".
        while((index2 = origStr.indexOf(str, index1)) >= 0) {
            sb.append(origStr.substring(index1, index2));
            sb.append(replacementStr);
            index1 = index2 + patternLen;
        }
        // index1 stays 0 only when nothing matched, so the whole string is copied. When the last
        // match ends the string, index1 equals its length and nothing more is appended.
        if(index1 == 0) {
            sb.append(origStr);
        } else if (index1 < origStr.length()) {
            sb.append(origStr.substring(index1));
        }

        return sb.toString();
    }

    /**
     * This method is a switchboard for folder loading AsyncTasks.
     * @param	region <p>A integer that indicates which load to start:<br>
     * 			0=internal memory,<br>
     * 			1=MicroSD card,<br>
     * 			2=otg storage,<br>
     * 			3 to 6 are passed on to {@link FolderLoadTask} as they are.</p>
     *
     * @param	path <p>Absolute path of the directory to load. Only used when region is 4.</p>
     */
    void startLoadTask(int region, String path) {
        // Regions outside 0 to 6 start no task. Only region 4 forwards path; every other task
        // receives an empty string.
        switch(region) {
        case 0:
            // load folders in internal memory
            new FolderLoadTask(this, 0).execute("");
            break;
        case 1:
            // load folders in microSD card
            new FolderLoadTask(this, 1).execute("");
            break;
        case 2:
            // load folders in otg storage
            new FolderLoadTask(this, 2).execute("");
            break;
        case 3:
            new FolderLoadTask(this, 3).execute("");
            break;
        case 4:
            // the given path is passed to the task
            new FolderLoadTask(this, 4).execute(path);
            break;
        case 5:
            new FolderLoadTask(this, 5).execute("");
            break;
        case 6:
            new FolderLoadTask(this, 6).execute("");
            break;
        }
    }

    /**
     * Checks if unmounted storage device is currently selected, and updates {@link #rootSpinner}
     * to show home directory.
     * 
     * This affects {@link #selectedFiles} if it is not empty.
     */
    final void resetSelectionIfUnmounted() {

        String otgState = null;
        String externalMicroState = Environment.get2ndExternalStorageState();
        String microSDPath = Environment.get2ndExternalStorageDirectory().getPath();
        String path = null;

        // path stays null unless feature 0 is enabled. The OTG branch below tests the same feature
        // first, so path.length() is never reached while path is null.
        if(Global.isStorageEnabled(0))
        {
        	otgState = Environment.getOTGStorageState();
        	path = Environment.getOTGStorageDirectory().getPath();
        }
        	
        String curPath = app.getSearchEngine().getCurrentPath();

        // Plain prefix test on the current path. The selection is cleared and the root spinner
        // moved to its first entry only when the current path is under microSD or OTG storage that
        // is no longer mounted. Paths under other roots are left alone.
        if(curPath.length() >= microSDPath.length()
                && curPath.substring(0, microSDPath.length()).equals(microSDPath)) {
            if (!Environment.MEDIA_MOUNTED.equals(externalMicroState)) {
                if (!selectedFiles.isEmpty()) {
                    selectedFiles.clear();
                }
                rootSpinner.setSelection(0);
            }
        } else if(Global.isStorageEnabled(0) && curPath.length() >= path.length()
                && curPath.substring(0, path.length()).equals(path)
                && !Environment.MEDIA_MOUNTED.equals(otgState)) {
            if (!selectedFiles.isEmpty()) {
                selectedFiles.clear();
            }
            rootSpinner.setSelection(0);
        }
    }

    /**
     * Setup intent filter for {@link MediaStateReceiver}.
     */
    private void registerStorageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, and a filter without this scheme would not match
        // them.
        intentFilter.addDataScheme("file");

        // Registered in onResume and unregistered in onPause. The two calls must stay paired,
        // since unregistering a receiver that is not registered throws.
        registerReceiver(storageReceiver, intentFilter);
    }

    /**
     * Updates selected count.
     * This method doesn't count up folder items.
     * 
     * Also, 'action bar home button' is a button on the top left corner which shows an icon and application name.
     */
    final void updateSelectionTitle() {
        int selectedCount = 0;

        for(int i = 0; i < selectedFiles.size(); i++) {
            if(!((FileItem)selectedFiles.get(i)).isSelected()) {
                selectedCount++;
            }
        }
        // Action bar home button shows shortcut icon when no folder is selected.
        if(selectedCount == 0) {
            String curPath = app.getSearchEngine().getCurrentPath();

            // The external root is tested before the internal one, so a path starting with both
            // gets the microSD label. A path under no known root keeps its previous text.
            if(curPath.startsWith(app.getSearchEngine().getExternalRoot())) {
                selectedCountText.setText(getString(R.string.microsd));
            } else if(curPath.startsWith(app.getSearchEngine().getInternalRoot())) {
                selectedCountText.setText(getString(R.string.internal_memory));
            } else if(Global.isStorageEnabled(0)) {
                if(curPath.startsWith(app.getSearchEngine().getOtgRoot())) {                
                    selectedCountText.setText(getString(R.string.otg_storage));
                }
            }
            // home button is changed into application icon.
            
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.shortcut_filemanager);
            // With nothing counted, the bottom buttons are hidden even if selectedFiles holds
            // up-folder items.
            listButtonLayout.setVisibility(LinearLayout.GONE);
        } else {
            // close options menu
            if(optionsMenu != null) {
                optionsMenu.close();
            }
            selectedCountText.setText(String.format(getString(R.string.n_selected), selectedCount));
            listButtonLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Update current path view.
     * 
     * Also controls topButton and homeButton depending on current location.
     */
    final void updatePathView() {
        // Before path is actually updated, we need to wrap it in proper string resource for layout
        // purpose.
        String wrappedPath = new String();
        String curPath = app.getSearchEngine().getCurrentPath();

        // wrappedPath stays empty when the current path is under none of the roots, and then an
        // empty path is shown.
        if(curPath.startsWith(app.getSearchEngine().getExternalRoot())) {
            wrappedPath = replaceAllIn(curPath, app.getSearchEngine().getExternalRoot(), String.format(getString(R.string.external_pathform), app.getSearchEngine().getExternalRoot()));
        } else if(curPath.startsWith(app.getSearchEngine().getInternalRoot())) {
            wrappedPath = replaceAllIn(curPath, app.getSearchEngine().getInternalRoot(), String.format(getString(R.string.internal_pathform), app.getSearchEngine().getInternalRoot()));
        } else if(Global.isStorageEnabled(0)) {
            if(curPath.startsWith(app.getSearchEngine().getOtgRoot())) {   
                wrappedPath = replaceAllIn(curPath, app.getSearchEngine().getOtgRoot(), String.format(getString(R.string.otg_pathform), app.getSearchEngine().getOtgRoot()));
            }
        }

        // Here we bold-ify directory name, by setting its begin and end with bold attribute.
        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
            pathView.setText(wrappedPath);
        } else {
            SpannableStringBuilder b = new SpannableStringBuilder(wrappedPath);
            // Bold runs from just after the last '/' to the end. Example: ".../DCIM/Camera" bolds
            // "Camera"; with no '/', lastIndexOf gives -1 and the whole text is bold.
            b.setSpan(new StyleSpan(Typeface.BOLD), wrappedPath.lastIndexOf("/") + 1, wrappedPath.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            pathView.setText(b);
        }

        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
            topButton.setEnabled(false);
            homeButton.setVisibility(View.GONE);
        } else {
            topButton.setEnabled(true);
            homeButton.setEnabled(true);
            homeButton.setVisibility(View.VISIBLE);
        }
        pathView.resetScroll();
        pathView.startScroll();
    }
    
    final int countSelectable() {
        int temp = 0;
        for(int i=0; i < fileList.size(); i++){
            if(!((FileItem)fileList.get(i)).isSelected()){ 
                temp++;
            }
        }
        return temp;
    }
    

    /**
     * Instantiates two spinners and adapters that are shown in action bar.
     * First spinner is a root spinner that has a list of Internal Memory, MicroSD card, and OTG storage,
     * padded with dummy items.
     * Second spinner is 'all select' spinner whose list consists of 'select all' and
     * 'deselect all', padded with a dummy item.
     * 
     * In addition, view including these spinners are set to action bar's custom view.
     */
    private void setupActionBarSpinners() {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        
        rootItems = new ArrayList();
        selectAllItems = new ArrayList();
        
        if (Environment.MEDIA_MOUNTED.equals(state))
            rootItems.add(getString(R.string.internal_memory));
        
        // On this model only the internal memory entry can be added.
        if(!Build.MODEL.equals("almero_sdk_addon")) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState()))
                rootItems.add(getString(R.string.microsd));
            
            if(Global.isStorageEnabled(0) && Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState()))
            {
               rootItems.add(getString(R.string.otg_storage));
            }
        }

        // Pad rootItems with dummy items.
        if (rootItems.size() == 1) {
            rootItems.add("dummy1");
            rootItems.add("dummy0");
            rootItems.add("dummy");
        } else if (rootItems.size() == 2) {
            rootItems.add("dummy0");
            rootItems.add("dummy");
        } else if (rootItems.size() == 3) {
            rootItems.add("dummy");
        }

        selectAllItems.add(getString(R.string.select_all));
        selectAllItems.add(getString(R.string.deselect_all));
        selectAllItems.add("dummy");

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View spinnerContainer = inflater.inflate(R.layout.multimode_title_layout_multichooser, (ViewGroup) findViewById(R.id.root_multimode));

        selectedCountText = (TextView)spinnerContainer.findViewById(R.id.dummy_text);
        rootSpinner = (Spinner)spinnerContainer.findViewById(R.id.spinner_root_dir);
        // Both spinners stay invisible; selectedCountText is the visible title and handles clicks
        // through titleClickListener.
        rootSpinner.setVisibility(View.INVISIBLE);

        selectAllSpinner = (Spinner)spinnerContainer.findViewById(R.id.spinner_all_selsect);
        selectAllSpinner.setVisibility(View.INVISIBLE);

        rootAdapter = new ArrayAdapter(this, R.layout.spinner_text_layout, rootItems);
        selectAllAdapter = new ArrayAdapter(this, R.layout.spinner_text_layout, selectAllItems);
        rootAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        selectAllAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        rootSpinner.setAdapter(rootAdapter);
        selectAllSpinner.setAdapter(selectAllAdapter);

        selectedCountText.setVisibility(LinearLayout.VISIBLE);
        selectedCountText.setFocusable(true);
        selectedCountText.setText((String)getString(R.string.internal_memory));
        selectedCountText.setOnClickListener(titleClickListener);

        rootSpinner.setOnItemSelectedListener(rootSelectedListener);

        selectAllSpinner.setOnItemSelectedListener(selectAllSelectedListener);

        // set layout to action bar
        actionBar.setCustomView(spinnerContainer);

        // both spinners initially select their "dummy" item.
        rootSpinner.setSelection(rootItems.indexOf("dummy"));
        selectAllSpinner.setSelection(selectAllItems.indexOf("dummy"));
    }

    /**
     * Initializes {@link #progressLayout} to disable touch events when progress is visible.
     */
    private void setupProgressLayout() {
        progressLayout = (RelativeLayout)findViewById(R.id.progcircle);
        // set touch event listener to consume all touch events when progress is visible.
        progressLayout.setOnTouchListener(new TouchBlocker(this));
    }

    /**
     * Initializes {@code listView} and related objects.
     */
    private void setupListView() {
        listView = (CustomListView)findViewById(R.id.listview_main);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
        
        // setting buttons in bottom.
        listLayout = (LinearLayout)findViewById(R.id.listview_layout);
        listButtonLayout = (LinearLayout)findViewById(R.id.listview_button);
        listButtonLayout.setVisibility(LinearLayout.GONE);
        positiveButton = (Button)findViewById(R.id.positiveBtn_list);
        negativeButton = (Button)findViewById(R.id.negativeBtn_list);
        positiveButton.setOnClickListener(new RefreshClickListener2(this));
        negativeButton.setOnClickListener(new UpClickListener(this));

        // Must run after listView and listAdapter are assigned. Otherwise scrollDelegate is null
        // and the next line passes null as the selection listener.
        setupListController();
        // listAdapter's selectionListener will be ListTouchHandler instance.
        listAdapter.setSelectionListener(scrollDelegate);
    }

    /**
     * Instatiates {@code gridView} and hides it.
     */
    private void setupGridView() {
        gridView = (GridView)findViewById(R.id.gridview_main);
        gridView.setVisibility(GridView.GONE);
    }


    /**
     * Clears selection and list of selectedFiles on back key pressed and starts loading,
     * unless a root directory is shown.
     *
     * @return true if a root directory is shown
     */
    private boolean clearSelectionOnBack() {
        boolean consumedAction = true;

        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
            consumedAction = true;
        } else {
            consumedAction = false;
            checkedStates.clear();
            selectedFiles.clear();
            startLoadTask(5, null);
        }
        
        return consumedAction;
    }


    /**
     * Clears the selection and starts loading, unless a root directory is shown.
     */
    private void resetAndLoad() {
        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
            //Do nothing, a root directory is shown
        } else {
            checkedStates.clear();
            selectedFiles.clear();
            startLoadTask(6, null);
        }
    }

    /**
     * Returns the paths of {@link #selectedFiles} to the calling activity and finishes.
     * If a selected folder no longer exists or no folder is selected, notifies user so and does not finish.
     */
    final void confirmSelection() {
        // Ignored while progress is showing.
        if(!isProgressShowing()) {
            // here we check to make sure folders selected by user still exist.
            Iterator iter = selectedFiles.iterator();
            // A single missing folder aborts the whole result: nothing is returned and the
            // activity stays open.
            while(iter.hasNext()) {
                if (!((FileItem)iter.next()).exists()) {
                    Toast.makeText(this, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // We need to extract File from FileItem and send its path back.
            Intent resultIntent = getIntent();
            // The launching intent is reused as the result. Up-folder items are left out of the
            // paths put under "file_path".
            ArrayList<String> filePathArr = new ArrayList<String>();
            for (FileItem item : (List<FileItem>)selectedFiles) {
                if(!item.isSelected())
                    filePathArr.add(item.getFile().getAbsolutePath());
            }
            // When nothing but up-folder items is selected, the user is told and the activity
            // stays open.
            if(filePathArr.size() == 0){
                Toast.makeText(this, R.string.select_fav_folder, Toast.LENGTH_SHORT).show();
                return;
            }
            else
                resultIntent.putStringArrayListExtra("file_path", filePathArr);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Takes current path to decide between internal memory, external SD and otg storage,
     * then loads the folders respectively
     */
    private void goHome() {
        final String curPath = app.getSearchEngine().getCurrentPath();
        checkedStates.clear();
        selectedFiles.clear();
        
        // This uses contains, not startsWith, and the microSD root is tested first. When no root
        // matches, no load starts, although the selection was already cleared.
        if(curPath.contains(app.getSearchEngine().getExternalRoot())) {
                // micro SD card
                startLoadTask(1, null);
        } else if(curPath.contains(app.getSearchEngine().getInternalRoot())) {
                // internal memory
                startLoadTask(0, null);
        } else if(Global.isStorageEnabled(0))
        {
            if(curPath.contains(app.getSearchEngine().getOtgRoot())) {                
                startLoadTask(2, null);
            }
        }
    }
    /**
     * Select all folders(files) in directory.
     * changes on checkbox will be handled by {@code scrollDelegate} since it is
     * the adapter's selectionListener.
     */
    final void selectAll() {
        selectedFiles.clear();

        // Only items whose isSelected() is false end up checked and in selectedFiles. Every other
        // position is explicitly unchecked, keeping listView and checkedStates in step.
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fileItem = (FileItem)fileList.get(i);
            if (!fileItem.isSelected()) {
                listView.setItemChecked(i, true);
                checkedStates.put(i, true);
                selectedFiles.add(fileItem);
            } else {
                listView.setItemChecked(i, false);
                checkedStates.put(i, false);
            }
        }

        updateSelectionTitle();
    }

    /**
     * Main sorting function. This uses the sorting options stored in the settings.
     */
    final void sortFileList() {
        FileManagerSettings preferences = app.getAppSettings();
        int sortOpt1st = preferences.readFavSortingOption1();

        // option 3 sorts with 0 as the last argument
        if (sortOpt1st == 3)
            FileItemSorter.sortItems(fileList, preferences.isFavSortingOption2Default(), 0);
        else
            FileItemSorter.sortItems(fileList, preferences.isFavSortingOption2Default(), preferences.getFavSortingOption1());
    }

    /**
     * Called when an item's check(selection) state is changed.
     *
     * @param position The position of item whose checked state has changed.
     * @param isChecked The state of the item (whether selected or not).
     */
    public void setItemSelected(int position, boolean isChecked) {
        FileItem item = (FileItem)fileList.get(position);
        // Up-folder items never enter selectedFiles through this path, and indexOf keeps the list
        // free of duplicates.
        if (item.isSelected()) {
            return;
        } else if (isChecked) {
            if(selectedFiles.indexOf(item) == -1)
                selectedFiles.add(item);
        } else {
            if(selectedFiles.indexOf(item) != -1)
                selectedFiles.remove(item);
        }
        
        // updateSelectionTitle sets the button visibility again, from the count of non-up-folder
        // items.
        if (selectedFiles.size() == 0) {
            listButtonLayout.setVisibility(LinearLayout.GONE);
        } else {
            listButtonLayout.setVisibility(LinearLayout.VISIBLE);
        }
        updateSelectionTitle();
    }

    /**
     * Initializes {@code listAdapter}.
     */
    protected void setupAdapter() {
        listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_folder_chooser, fileList);
        // Created here so it exists before onCreate restores saved check states into it.
        checkedStates = new SparseBooleanArray();
        listAdapter.setCheckedItems(checkedStates);
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        touchHandled = false;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates the {@link ListTouchHandler} for the list view, or clears it when
     * the list view or its adapter is missing.
     */
    protected void setupListController() {
        if ((listView == null) || (listAdapter == null)) {
            scrollDelegate = null;
        } else {
            scrollDelegate = new ListTouchHandler(this, listView, listAdapter);
            scrollDelegate.reset();
        }
    }

    /**
     * Checks if progress is in display area.
     *
     * @return A {@link boolean} indicating if progress is being shown
     */
    public boolean isProgressShowing() {
        // progressLayout must already be set by setupProgressLayout; the menu, key, touch and
        // click handlers all call this.
        return progressLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Called when a {@link CustomCheckBox} in the list is checked or unchecked.
     * Stores the state, copies it to the list view if it differs and updates
     * the list of selected folders.
     * 
     * @param buttonView	the view changed
     * @param isChecked	state of chcekbox. False if not checked, true if checked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CustomCheckBox ccb = (CustomCheckBox)buttonView;
        FileItem item = (FileItem)fileList.get(ccb.getIndex());

        checkedStates.put(ccb.getIndex(), isChecked);
        // The state is only pushed to the list view when it differs, so a change coming from the
        // list view is not applied a second time.
        if(listView.isItemChecked(ccb.getIndex()) != isChecked) {
            listView.setItemChecked(ccb.getIndex(), isChecked);
        }

        // Unlike setItemSelected, up-folder items are not filtered here. The title is updated only
        // when selectedFiles actually changed.
        if(isChecked) {
            if(selectedFiles.indexOf(item) == -1) {
                selectedFiles.add(item);
                updateSelectionTitle();
            }
        } else {
            if(selectedFiles.indexOf(item) != -1) {
                selectedFiles.remove(item);
                updateSelectionTitle();
            }
        }
        // Lets onPrepareOptionsMenu recompute which entries are visible.
        invalidateOptionsMenu();
    }

    /**
     * This is a generic onClickListener for this activity. Please refrain from adding actions
     * here if they are specific for certain view.
     */
    @Override
    public void onClick(View v) {
        if(!isProgressShowing()) {
            // Cleared before either branch, so the selection is dropped even when goHome finds no
            // matching root or a root is already shown.
            selectedFiles.clear();
            checkedStates.clear();
            if (v.getId() == R.id.homebtn) {
                goHome();
            } else {
                resetAndLoad();
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * onConfigurationChanged is a method that particularly takes care of layout change
     * such as screen rotation. NOTE: super method must be called first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidateOptionsMenu();

        // reset ListView's adapter, without content of view changed.
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetInvalidated();
        optionsMenu.close();
    }

    /**
     * onCreate method is a method that is called when new instance is created.
     * It includes instantiation of objects and initialization.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getIntent();
        fileClickHandler = new FolderOpener(this);

        actionBar = getActionBar();
        pathView = (ScrollTextView)findViewById(R.id.path);
        pathView.setOnTouchListener(this);
        emptyText = (TextView)findViewById(R.id.empty_text);
        emptyImage = (ImageView)findViewById(R.id.empty_image);
        topButton = (ImageButton)findViewById(R.id.topbtn);
        homeButton = (ImageButton)findViewById(R.id.homebtn);
        topButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        fileList = new ArrayList();
        selectedFiles = new ArrayList();

        // Order matters: the adapter must exist before setupListView attaches it and builds the
        // touch handler, and actionBar and the views found above must exist before the spinner
        // setup and updatePathView use them.
        setupAdapter();
        setupProgressLayout();
        setupActionBarSpinners();
        setupListView();
        setupGridView();
        
        setViewMode(1);

        updatePathView();

        if(savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle("SAVE_DATA");
            // Index i is the list position saved by onSaveInstanceState. Only positions saved as
            // true are restored.
            boolean[] checked = b.getBooleanArray("CHECKED_STATES");
            for(int index=0; index < checked.length; index++) {
                if (checked[index]) {
                    checkedStates.put(index, true);
                }
            }

            // The saved directory is set before region 3 reloads it.
            app.getSearchEngine().setCurrentPath(b.getString("CURRENT_DIR"), true);
            startLoadTask(3, null);
        } else {
            startLoadTask(0, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        menu.clear();
        menu.add(Menu.NONE, 2, 0, getString(R.string.sorting_options)).setIcon(R.drawable.actionbar_icon_array_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 3, 0, getString(R.string.refresh)).setIcon(R.drawable.actionbar_icon_refresh_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Release view resources
     */
    @Override
    protected void onDestroy() {

        if (pathView!=null){
            pathView=null;
        }

        if (emptyText!=null){
            emptyText=null;
        }

        if (emptyImage!=null){
            emptyImage=null;
        }

        if (topButton!=null){
            topButton=null;
        }

        if (homeButton!=null){
            homeButton=null;
        }

        if (listView!=null){
            listView = null;
        }

        if (listAdapter!=null ){
            // release() is called while the reference is still held; nothing here can reach the
            // adapter afterwards.
            listAdapter.release();
            listAdapter = null;
        }

        if (checkedStates!=null){
            checkedStates=null;
        }

        if (fileList!=null){
            fileList.clear();
            fileList=null;
        }

        if (selectedFiles!=null){
            selectedFiles.clear();
            selectedFiles=null;
        }

        if (rootItems!=null){
            rootItems.clear();
            rootItems = null;
        }

        if (selectAllItems!=null){
            selectAllItems.clear();
            selectAllItems=null;
        }

        if (actionBar!=null){
            actionBar=null;
        }

        if(app!=null){
            app=null;
        }
        
        if(optionsMenu != null) {
            optionsMenu = null;
        }
        
        if(dialog != null) {
            dialog = null;
        }
        
        if(fileClickHandler != null) {
            fileClickHandler = null;
        }

        ViewUnbinder.unbind(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }
    
    /**
     * Handling click action on each item in list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        fileClickHandler.openItem((FileItem)fileList.get(position));
        
        invalidateOptionsMenu();
    }

    /**
     * Override for onKeyDown(). The back key reloads folders instead of the
     * system default action unless a root directory is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // consume key press while progress is showing.
                if(isProgressShowing()) {
                    return true;
                }
                // false means a reload was started below a root, so the key is consumed. At a root
                // the default back handling runs.
                if(!clearSelectionOnBack())
                	return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // before we handle event, we check if progress is showing.
        // handling event while progress is shown is prevented.
        if(isProgressShowing()) {
            // Nothing is handled while progress is showing.
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case 2:
                int opt1 = app.getAppSettings().readFavSortingOption1();
                int opt2 = app.getAppSettings().readFavSortingOption2();
                // In split mode the stored second option is flipped before the dialog gets it: 0
                // becomes 1 and any other value becomes 0.
                if (com.almero.filemanager.dialog.SortingLayoutHelper.isSplitMode(opt1)) {
                    if (opt2 == 0) {
                        opt2 = 1;
                    } else {
                        opt2 = 0;
                    }
                }
                dialog = new SortingOptionsDialog(this, sortingSelectedListener, opt1, opt2, 1);
                dialog.show();
                break;
            case 3:
                // Marks this load as user-requested. It uses region 3, the same load that follows
                // a restore.
                refreshRequested = true;
                startLoadTask(3, null);
                break;
            case 1:
                confirmSelection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(storageReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        if(isProgressShowing()) {
            // Items 2 and 3 are added in onCreateOptionsMenu; findItem returns null for any id not
            // in the menu.
            MenuItem item2 = menu.findItem(2);
            MenuItem item3 = menu.findItem(3);
            item2.setVisible(false);
            item3.setVisible(false);
        } else if (selectedFiles.size() <= fileList.size() - countSelectable()) {
            MenuItem item2 = menu.findItem(2);
            MenuItem item3 = menu.findItem(3);
            item2.setVisible(true);
            item3.setVisible(true);
        } else {
            MenuItem item2 = menu.findItem(2);
            MenuItem item3 = menu.findItem(3);
            item2.setVisible(false);
            item3.setVisible(false);
        }
        return true;
    }

    /**
     * onResume is being called when activity is recovered from being paused.
     * 
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This runs before the receiver is registered, so a card unmounted while the activity was
        // paused still resets the selection here, even though no broadcast arrived then.
        resetSelectionIfUnmounted();
        registerStorageReceiver();
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // One entry per current list position, read back in onCreate.
        boolean[] checked = new boolean[fileList.size()];

        for(int index = 0; index < fileList.size(); index++) {
            // SparseBooleanArray.get returns false for positions never stored.
            if (checkedStates.get(index)) {
                checked[index] = true;
            } else {
                checked[index] = false;
            }
        }

        Bundle b = new Bundle();
        b.putBooleanArray("CHECKED_STATES", checked);
        b.putString("CURRENT_DIR", app.getSearchEngine().getCurrentPath());
        outState.putBundle("SAVE_DATA", b);
    }

    /**
     * Currently used to control touch actions on path view in the upper area of window
     * and on the list view.
     * When the path view is touched, it is unselected; when the touch is released,
     * it is selected again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While loading, every touch on the list and the path view is consumed.
        if(isProgressShowing()) {
            return true;
        }

        switch(v.getId()) {
            case R.id.listview_main:
                // scrollDelegate is non-null once setupListView has run with a list view and
                // adapter.
                return scrollDelegate.onTouch(v, event);
            case R.id.path:
                // Pressing deselects the path view and enables manual scrolling. Releasing selects
                // it again and returns false, so the view still handles the release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ScrollTextView)v).resetScroll();
                    v.setSelected(false);
                    ((ScrollTextView)v).setMovementMethod(new ScrollingMovementMethod());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setSelected(true);
                    return false;
                }
                break;
        }
        return false;
    }
}
