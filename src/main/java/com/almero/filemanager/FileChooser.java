/*
 * Runs a file-picking screen that browses internal, second external and OTG storage and hands the
 * tapped entry to FileOpenHandler. onCreate turns the launching intent into a filter (mimeType,
 * extension, allowAnyFile, collectionMode) and builds the list and grid views over the shared
 * fileItems list. Each navigation action here (home, top, back, refresh, resume) goes through
 * startLoadTask, which starts a FileListTask with a numeric task type. The path bar, storage label
 * and top/home buttons are redrawn from the search engine's current path by updatePathDisplay.
 * While progressCircle is visible, clicks, back presses, menu actions and touches on the watched
 * views are ignored, and a media receiver is registered only between onResume and onPause.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.drm.DrmManagerClient;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SortingOptionsDialog;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.ScrollTextView;
import com.almero.filemanager.view.adapter.GridFileAdapter;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;

import java.util.ArrayList;
import java.util.List;

// Find a file
public class FileChooser extends BaseFileActivity implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {

	/**
	 * Set from the intent's "collection" extra. When true, startLoadTask always runs task type 7,
	 * the top area is hidden and the action bar shows a title instead of the storage label.
	 */
	private Boolean collectionMode;
	ArrayList storageNames;
	Spinner storageSpinner;
	/**
	 * Holds only the part of the requested type before the slash ("image/jpeg" becomes "image"),
	 * or "*" when the intent gave no type. It stays null for the special get-content action unless
	 * that action's extension is "*".
	 */
	String mimeType;
	String extension;
	boolean allowAnyFile;
	// * For UI.
	private ImageButton topButton;
	private ImageButton homeButton;
	private ActionBar actionBar;
	private ScrollTextView pathView;
	TextView emptyText;
	ImageView emptyImage;

	private TextView collectionTitle;
    private TextView storageLabel;
	private List tempItems;
	private List cachedItems;
	/**
	 * Backing list handed to both the list and grid adapters; onItemClick indexes it by the
	 * clicked position.
	 */
	List fileItems;
	/**
	 * Starts undefined and is seeded in onCreate. It chooses which menu items get icons and
	 * whether a list adapter is built.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * Decides whether a back press reaches the default key handling. It is set by updateBackState
	 * and cleared on every touch dispatch.
	 */
	private boolean pendingBack = false;
	private DrmManagerClient drmClient;
	Menu optionsMenu;
	private FileOpenHandler itemClickHandler;
	private AlertDialog sortDialog = null;
	RelativeLayout progressCircle = null;
	boolean refreshRequested = false;
	/**
	 * Handles mount, unmount, removal and eject broadcasts, registered only while the activity is
	 * resumed.
	 */
	BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);
	private OnSortingSelectedListener sortListener = new FileChooserSortingListener(this);
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}

	@Override
	public void onClick(View view) {
		// Button taps are dropped while a load shows the progress circle.
		if (!isProgressShowing()) {
			// The home button goes to goHome; topbtn, the only other view given this listener in
			// onCreate, goes to navigateToTop.
			if (view.getId() == R.id.homebtn) {
				goHome();
			} else {
				navigateToTop();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		invalidateOptionsMenu();
		// setupListAdapter only builds a new adapter for portrait or landscape, so the old one is
		// released only in those cases. For any other orientation the existing adapter is kept and
		// rebound below.
		if ((orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) && listAdapter != null) {
			listAdapter.release();
		}
		setupListAdapter();
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetInvalidated();
		// optionsMenu is the menu captured in onCreateOptionsMenu.
		optionsMenu.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent intent = getIntent();

		String caller = getCallingPackage();
		// A caller whose package name starts with this prefix may pick any file, whatever type it
		// asked for.
		if (caller != null && caller.startsWith("com.google.android.gm")) {
			allowAnyFile = true;
		} else {
			allowAnyFile = false;
		}
		extension = null;
		mimeType = null;

		String action = intent.getAction();
		// The special action filters by file extension, lower-cased here. An extension of "*"
		// turns the filter off.
		if (action.equals("com.almero.filemanager.GET_CONTENT_SPECIAL")) {
			extension = intent.getStringExtra("extension");
			extension = extension.toLowerCase();
			if (extension.equals("*")) {
				mimeType = "*";
				allowAnyFile = true;
			}
		} else {
			mimeType = intent.getType();
			if (mimeType == null) {
				mimeType = "*";
			}
			if (mimeType.equals("file/*") || mimeType.equals("application/*")) {
				allowAnyFile = true;
			}
			int slash = mimeType.indexOf("/");
			if (slash >= 0) {
				mimeType = mimeType.substring(0, slash);
			}
			if (mimeType.equals("*")) {
				allowAnyFile = true;
			}
		}
		collectionMode = Boolean.valueOf(intent.getBooleanExtra("collection", false));
		// Seeds orientation before setup runs. Without it, setupListAdapter, which only handles
		// portrait and landscape, would leave listAdapter unset.
		orientation = getResources().getConfiguration().orientation;
		drmClient = new DrmManagerClient(getApplicationContext());
		itemClickHandler = new FileOpenHandler(this);
		app = (Global) getApplicationContext();
		actionBar = getActionBar();

		pathView = (ScrollTextView) findViewById(R.id.path);
		pathView.setOnTouchListener(this);

		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);

		topButton = ((ImageButton) findViewById(R.id.topbtn));
		homeButton = ((ImageButton) findViewById(R.id.homebtn));
		topButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		fileItems = new ArrayList();
		cachedItems = new ArrayList();
		tempItems = new ArrayList();

		// The adapters must exist before setupListView and setupGridView attach them.
		// setupActionBar must run before updatePathDisplay, which writes to storageLabel, and
		// setupProgressCircle before any isProgressShowing check.
		setupListAdapter();
		setupGridAdapter();
		setupProgressCircle();
		setupActionBar();
		updatePathDisplay();

		setupListView();
		setupGridView();
		if (collectionMode.booleanValue()) {
			findViewById(R.id.top_area).setVisibility(View.GONE);
			emptyText.setText(R.string.no_file);
			emptyImage.setImageResource(R.drawable.no_folder_icon_2);
		}

		findViewById(R.id.searchResultView).setOnTouchListener(this);
		
		// A fresh start loads task 0, and onResume then starts task 3 as well. After recreation
		// from saved state, only the resume load runs.
		if (savedInstanceState == null) {
			startLoadTask(0, null);
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		menu.clear();
		// Item ids 2, 3 and 4 are the ids onOptionsItemSelected and updateViewIcon look up.
		// Landscape gives the sorting and refresh items icons, portrait shows them as text only,
		// and any other orientation leaves the menu empty.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// View mode 0 shows the grid icon and any other mode the list icon, the same rule as
			// updateViewIcon.
			if (getViewMode() == 0) {
				menu.add(0, 2, 0, getString(R.string.view_options))
				.setIcon(R.drawable.actionbar_icon_gridveiw_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				menu.add(0, 2, 0, getString(R.string.view_options))
				.setIcon(R.drawable.actionbar_icon_listveiw_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			menu.add(0, 3, 0, getString(R.string.sorting_options))
			.setIcon(R.drawable.actionbar_icon_array_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			menu.add(0, 4, 0, getString(R.string.refresh))
			.setIcon(R.drawable.actionbar_icon_refresh_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (getViewMode() == 0) {
				menu.add(0, 2, 0, getString(R.string.view_options))
				.setIcon(R.drawable.actionbar_icon_gridveiw_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				menu.add(0, 2, 0, getString(R.string.view_options))
				.setIcon(R.drawable.actionbar_icon_listveiw_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			menu.add(0, 3, 0, getString(R.string.sorting_options))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			menu.add(0, 4, 0, getString(R.string.refresh))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Drops view, adapter, list and menu references before the window's views are unbound.
		// Adapters and drmClient are released before being nulled, and each item list is emptied
		// first.
		if (pathView != null) {
			pathView = null;
		}
		if (emptyText != null) {
			emptyText = null;
		}
		if (emptyImage != null) {
			emptyImage = null;
		}
		if (topButton != null) {
			topButton = null;
		}
		if (homeButton != null) {
			homeButton = null;
		}
		if (listView != null) {
			listView = null;
		}
		if (gridView != null) {
			gridView = null;
		}
		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}
		if (gridAdapter != null) {
			gridAdapter.release();
			gridAdapter = null;
		}
		if (fileItems != null) {
			fileItems.clear();
			fileItems = null;
		}
		if (cachedItems != null) {
			cachedItems.clear();
			cachedItems = null;
		}
		if (tempItems != null) {
			tempItems.clear();
			tempItems = null;
		}
		if (actionBar != null) {
			actionBar = null;
		}
		if (app != null) {
			app = null;
		}
		if (optionsMenu != null) {
			optionsMenu = null;
		}
		if (drmClient != null) {
			drmClient.release();
			drmClient = null;
		}
		if (sortDialog != null) {
			sortDialog = null;
		}
		if (itemClickHandler != null) {
			itemClickHandler = null;
		}
		// unbind the views of the window
		ViewUnbinder.unbind(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Both the list and the grid route taps here. The position is looked up in fileItems, so
	 * adapter positions are taken to follow that list's order.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// open file
		itemClickHandler.openFile((FileItem) fileItems.get(position));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed while loading.
			if (isProgressShowing()) {
				return true;
			}
			// Trace: at any storage root, updateBackState sets pendingBack and the key falls
			// through to the default handling. Elsewhere it starts task 5 and the key is consumed,
			// except in collection mode, where pendingBack is set again and the key also falls
			// through.
			updateBackState(true);
			if (!pendingBack) {
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While loading, selections go straight to the superclass without acting.
		if (isProgressShowing()) {
			return super.onOptionsItemSelected(item);
		}
		int menuId = item.getItemId();
		switch (menuId) {
		case 2:
			showViewOptionsDialog();
			break;
		case 3:
			// Example: a stored main sort of 1 with sub-order 0 opens the dialog with sub-order 1,
			// while main sort 3 with sub-order 0 passes 0 unchanged.
			int mainSort = app.getAppSettings().readSortingOption1();
			int subSort = app.getAppSettings().readSortingOption2();
			// sort types 1 and 2 hand the order to the dialog inverted
			if (isSortType(mainSort) == true) {
				if (subSort == 0) {
					subSort = 1;
				} else {
					subSort = 0;
				}
			}
			sortDialog = new SortingOptionsDialog(this, sortListener, mainSort, subSort, 0);
			sortDialog.show();
			break;
		case 4:
			// Task 3 is the same reload that onResume runs.
			refreshRequested = true;
			startLoadTask(3, null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(mediaReceiver);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the saved view mode, reloads with task 3, and moves the storage spinner back to
		// index 0 if the current path's storage has been unmounted.
		restoreViewMode();
		startLoadTask(3, null);
		selectStorageSpinner();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		localIntentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		localIntentFilter.addAction("android.intent.action.MEDIA_REMOVED");
		localIntentFilter.addAction("android.intent.action.MEDIA_EJECT");
		// Media broadcasts carry file: data URIs, and a filter with no data scheme would not match
		// intents that have data.
		localIntentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, localIntentFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes touches on the path bar, list, grid and search result view while
		// loading. Otherwise false lets their normal handling run.
		if (isProgressShowing()) {
			return true;
		}
		switch (view.getId()) {
		case R.id.path:
			// Pressing the path bar rewinds its scroll and installs a movement method so the text
			// can be dragged; releasing selects the view again.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ScrollTextView) view).resetScroll();
				view.setSelected(false);
				((ScrollTextView) view).setMovementMethod(new ScrollingMovementMethod());
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setSelected(true);
			}
			break;
		}
		return false;
	}

	@Override
	public Global getApp() {
		return app;
	}

	/**
	 * Both branches build the same adapter. For any orientation other than portrait or landscape,
	 * listAdapter keeps its previous value.
	 */
	protected void setupListAdapter() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_chooser, fileItems);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_chooser, fileItems);
		}
	}

	protected void setupGridAdapter() {
		gridAdapter = new GridFileAdapter(this, R.layout.grid_item_main, fileItems);
	}

	/**
	 * Replaces every occurrence of oldPrefix, not just a leading one. Example: with target
	 * "/a/b/a/c", oldPrefix "/a" and newPrefix "X", the matches at 0 and 4 add "X" and then "/bX",
	 * start ends at 6, and the tail "/c" gives "X/bX/c". With no match, start stays 0 and target
	 * is returned as is.
	 */
	private String replacePrefixPath(String target, String oldPrefix, String newPrefix) {
		StringBuffer newPath = new StringBuffer();
		int start = 0;
		while (true) {
			int pos = target.indexOf(oldPrefix, start);
			if (pos < 0) {
				break;
			}
			newPath.append(target.substring(start, pos));
			newPath.append(newPrefix);
			start = pos + oldPrefix.length();
		}
		if (start == 0) {
			newPath.append(target);
		} else if (start < target.length()) {
			newPath.append(target.substring(start));
		}
		return newPath.toString();
	}

	/**
	 * Expects a menu that holds item 2, as built in onCreateOptionsMenu.
	 */
	void updateViewIcon(Menu menu) {
		if (getViewMode() == 0) {
			menu.findItem(2).setIcon(R.drawable.actionbar_icon_gridveiw_w);
		} else {
			menu.findItem(2).setIcon(R.drawable.actionbar_icon_listveiw_w);
		}
	}

	/**
	 * Sets pendingBack for onKeyDown: true at any storage root or in collection mode, false
	 * otherwise. Away from a root it also starts task 5.
	 */
	private void updateBackState(boolean fromBack) {
		if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
			pendingBack = true;
			return;
		}
		startLoadTask(5, null);
		pendingBack = false;
		if (collectionMode) {
			pendingBack = true;
		}
	}

	/**
	 * True only for sort types 1 and 2, whose sub-order onOptionsItemSelected inverts before
	 * opening the dialog.
	 */
	final boolean isSortType(int paramInt) {
		boolean bRet = false;
		switch (paramInt) {
		case 1:
			bRet = true;
			break;
		case 2:
			bRet = true;
			break;
		default:
			break;
		}
		return bRet;
	}

	/**
	 * Mode 1 shows the list and mode 0 the grid. With no items, both are hidden behind the empty
	 * text and image. The active adapter then restarts summary loading, is notified, and its view
	 * returns to the top.
	 */
	final void switchView(int viewMode) {
		setViewMode(viewMode);
		if (fileItems.size() != 0) {
			emptyText.setVisibility(View.INVISIBLE);
			emptyImage.setVisibility(View.INVISIBLE);
			if (viewMode == 1) {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else if (viewMode == 0) {
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}

		// Any mode other than 1 takes the grid branch here, even though the visibility block above
		// only handles 0 and 1.
		if (viewMode == 1) {
			listAdapter.startSummaryLoading();
			listAdapter.notifyDataSetChanged();
			listView.setSelectionFromTop(0, 0);
		} else {
			gridAdapter.startSummaryLoading();
			gridAdapter.notifyDataSetChanged();
			gridView.smoothScrollToPositionFromTop(0, 15, 0);
		}
		updatePathDisplay();
	}
	
	/**
	 * Resets the spinner to index 0 when the current path lies on the second external or OTG
	 * storage and that storage is not mounted.
	 */
	final void selectStorageSpinner() {
		String state2nd = Environment.get2ndExternalStorageState();
    	String path2nd = Environment.get2ndExternalStorageDirectory().getPath();
    	String stateOtg = null;
    	String pathOtg = null;
    	if (Global.isStorageEnabled(0)) {
    		stateOtg = Environment.getOTGStorageState();
    		pathOtg = Environment.getOTGStorageDirectory().getPath();
    	}
    	// pathOtg stays null unless OTG is enabled. The OTG branch tests isStorageEnabled(0)
    	// first, so short-circuiting keeps it from reading pathOtg in that case.
    	String currentDir = app.getSearchEngine().getCurrentPath();
    	String currentDirectory = currentDir;
    	// Comparing a substring of path2nd's length is a prefix test. With path2nd "/a/sd",
    	// "/a/sd/x" matches, while "/a" fails the length check before substring runs.
    	if (currentDirectory.length() >= path2nd.length() && currentDirectory.substring(0, path2nd.length()).equals(path2nd)) {
            if(!Environment.MEDIA_MOUNTED.equals(state2nd)) {
            	storageSpinner.setSelection(0);
            }
    	} else if (Global.isStorageEnabled(0) && (currentDirectory.length() >= pathOtg.length() && currentDirectory.substring(0, pathOtg.length()).equals(pathOtg))) {
    		if (!Environment.MEDIA_MOUNTED.equals(stateOtg)) {
    			storageSpinner.setSelection(0);
    		}
    	}
	}
	
	/**
	 * Builds the action bar's custom view, which holds the storage label, the storage spinner and
	 * the collection title.
	 */
	private void setupActionBar() {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		storageNames = new ArrayList();
		String state = Environment.getExternalStorageState();
		String state2nd = null;
    	String stateOtg = null;

    	String almero_sdk = "almero_sdk_addon";
		// Names are added in the order internal, second external, OTG, and only for storages that
		// are mounted now.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			storageNames.add(this.getString(R.string.internal_memory));
		}
		// On the model named almero_sdk_addon, the second-storage and OTG states are never
		// queried, so only internal memory can be listed.
		if (!Build.MODEL.equals(almero_sdk)) {
			state2nd = Environment.get2ndExternalStorageState();
	    	
	    	if (Environment.MEDIA_MOUNTED.equals(state2nd)) {
	    		storageNames.add(this.getString(R.string.microsd));
	    	}
	    	if (Global.isStorageEnabled(0)) {
	        	stateOtg = Environment.getOTGStorageState();
	    		if (Environment.MEDIA_MOUNTED.equals(stateOtg)) {
	    			storageNames.add(this.getString(R.string.otg_storage));
	    		}
	    	}
		}
		// Four fixed entries always follow the real storage names. The spinner is set to the last
		// one, "dummy", so it starts on none of the storages.
		storageNames.add("dummy0");
		storageNames.add("dummy1");
		storageNames.add("dummy2");
		storageNames.add("dummy");
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(R.layout.multimode_title_layout, (ViewGroup) findViewById(R.id.root_multimode));
        storageLabel = (TextView)customActionBarView.findViewById(R.id.dummy_text);
        collectionTitle = (TextView)customActionBarView.findViewById(R.id.collection_title);
		storageSpinner = (Spinner)customActionBarView.findViewById(R.id.spinner_multimode);
		// The spinner stays hidden, and the label is the visible control. The label's click
		// listener receives the internal storage state read above.
		storageSpinner.setVisibility(View.INVISIBLE);
		ArrayAdapter storageAdapter = new ArrayAdapter(this, R.layout.spinner_text_layout, storageNames);
		storageAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
		storageSpinner.setAdapter(storageAdapter);
        storageLabel.setVisibility(View.VISIBLE);
        storageLabel.setFocusable(true);
    	storageLabel.setText(this.getString(R.string.internal_memory));
    	storageLabel.setOnClickListener(new StorageClickListener(this, state));
        storageSpinner.setOnItemSelectedListener(new StorageSpinnerListener(this));
        actionBar.setCustomView(customActionBarView);
		storageSpinner.setSelection(storageNames.indexOf("dummy"));
		// Collection mode hides both storage controls and shows a fixed title instead.
		if (collectionMode) {
			storageSpinner.setVisibility(View.INVISIBLE);
			storageLabel.setVisibility(View.INVISIBLE);
			collectionTitle.setVisibility(View.VISIBLE);
			collectionTitle.setText(R.string.select_file);
		} 
	}
	
	private void setupProgressCircle() {
		// The visibility of this layout is what isProgressShowing reports.
		progressCircle = (RelativeLayout) findViewById(R.id.progcircle);
		progressCircle.setOnTouchListener(new ConsumeTouchListener(this));
	}
	
	private void setupListView() {
		listView = (CustomListView) findViewById(R.id.listview_main);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		listView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light));

		listView.setOnScrollListener(scrollListener);
		// Only the view matching the saved mode stays visible: mode 0 hides the list, and mode 1
		// hides the grid in setupGridView.
		if (getViewMode() == 0) {
			listView.setVisibility(View.GONE);
		}
	}
	
	private void setupGridView() {
		gridView = (GridView) findViewById(R.id.gridview_main);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		if (getViewMode() == 1) {
			gridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A stored value other than 0 or 1 leaves the current mode unchanged.
	 */
	private void restoreViewMode() {
		if (app.getAppSettings().readViewOption() == 0) {
			setViewMode(0);
		} else if(app.getAppSettings().readViewOption() == 1) {
			setViewMode(1);
		}
	}
	
	private void showViewOptionsDialog() {
		// The option index equals the view mode (0 icon view, 1 list view), so the current mode is
		// preselected.
		String[] viewOptions = { getString(R.string.icon_view), getString(R.string.list_view)};
		new AlertDialog.Builder(FileChooser.this)
		.setTitle(R.string.view_options)
		.setSingleChoiceItems(viewOptions, getViewMode(), new ChooserDialogClickListener(this))
		.show();
	}
	
	/**
	 * Rewrites the root part of the current path in the matching storage's display format and sets
	 * the storage label to match. External is tested before internal, so if the external root lies
	 * under the internal root, its paths still get the external label. If no root matches, the
	 * title stays empty.
	 */
	final void updatePathDisplay() {
		String title = new String();
        String currentDirectory = app.getSearchEngine().getCurrentPath();
        String externalPath = app.getSearchEngine().getExternalRoot();
        boolean boldTypeFlag = true;
        if (currentDirectory.startsWith(externalPath)) {
        	title = replacePrefixPath(currentDirectory, externalPath, String.format(getString(R.string.external_pathform), externalPath));
        	storageLabel.setText(getString(R.string.microsd));
        } else if (currentDirectory.startsWith(app.getSearchEngine().getInternalRoot())) {
        	String internalPath = app.getSearchEngine().getInternalRoot();
        	title = replacePrefixPath(currentDirectory, internalPath, String.format(getString(R.string.internal_pathform), internalPath));
        	storageLabel.setText(getString(R.string.internal_memory));
        } else if (Global.isStorageEnabled(0) && currentDirectory.startsWith(app.getSearchEngine().getOtgRoot())) {
        	String otgPath = app.getSearchEngine().getOtgRoot();
        	title = replacePrefixPath(currentDirectory, otgPath, String.format(getString(R.string.otg_pathform), otgPath));
        	storageLabel.setText(getString(R.string.otg_storage));
        }
        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
        	boldTypeFlag = false;
        }
        if (boldTypeFlag == true) {
        	// Away from a root, the span covers the last path segment. For the title
        	// "Phone/DCIM/Camera" it runs from index 11 to 17, over "Camera"; with no slash,
        	// lastIndexOf gives -1 and the span covers the whole title.
        	SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        	ssb.setSpan(new StyleSpan(1), title.lastIndexOf("/") + 1, title.length(), 33);
        	pathView.setText(ssb);
        } else {
        	pathView.setText(title);
        }
        // At a root, the top button is disabled and the home button hidden; elsewhere both are
        // enabled and shown.
        if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
        	topButton.setEnabled(false);
        	homeButton.setVisibility(View.GONE);
        } else {
        	topButton.setEnabled(true);
        	homeButton.setEnabled(true);
        	homeButton.setVisibility(View.VISIBLE);
        }
        // Restarting the scroll shows the new path from its beginning.
        pathView.resetScroll();
        pathView.startScroll();
	}
	
	private void navigateToTop() {
		// Does nothing at any storage root. Otherwise it starts task 6 and moves the grid's
		// selection to its first item.
		if (app.getSearchEngine().isAtInternalRoot() || app.getSearchEngine().isAtExternalRoot() || app.getSearchEngine().isAtOtgRoot()) {
			return;
		}
		startLoadTask(6, null);
		gridView.setSelection(0);
	}
	
	private void goHome() {
		// contains matches a root anywhere in the path, not only as its prefix.
		String currentPath = app.getSearchEngine().getCurrentPath();
		// The external path is checked first, then internal, then OTG. Each one maps to load task
		// 1, 0 or 2.
		if (currentPath.contains(app.getSearchEngine().getExternalRoot())) {
			startLoadTask(1, null);
		} else if (currentPath.contains(app.getSearchEngine().getInternalRoot())) {
			startLoadTask(0, null);
		} else if (Global.isStorageEnabled(0) && currentPath.contains(app.getSearchEngine().getOtgRoot())) {
			startLoadTask(2, null);
		}
	}
	
	/**
	 * Collection mode turns every request into task 7. Otherwise only task 4 passes the given
	 * path, the rest pass an empty string, and a type outside 0 to 6 starts nothing.
	 */
	public void startLoadTask(int taskType, String path) {
		if (collectionMode) {
			new FileListTask(this, 7).execute(new String[] {""});
			return;
		}
		switch (taskType) {
		case 3:
			new FileListTask(this, 3).execute(new String[] {""});
			break;
		case 4:
			new FileListTask(this, 4).execute(new String[] {path});
			break;
		case 0:
			new FileListTask(this, 0).execute(new String[] {""});
			break;
		case 1:
			new FileListTask(this, 1).execute(new String[] {""});
			break;
		case 2:
			new FileListTask(this, 2).execute(new String[] {""});
			break;
		case 5:
			new FileListTask(this, 5).execute(new String[] {""});
			break;
		case 6:
			new FileListTask(this, 6).execute(new String[] {""});
			break;
		}
	}
	
	public boolean isProgressShowing() {
		// The click, key, menu and touch handlers here all check this as their busy flag.
		return progressCircle.getVisibility() == View.VISIBLE;
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch clears pendingBack before normal dispatch.
		pendingBack = false;
		return super.dispatchTouchEvent(event);
	}

}
