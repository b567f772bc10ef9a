/*
 * Lets the user pick document files for a calling app and returns them as the activity result.
 * onCreate turns the intent's MIME type into a list of extensions, sets up the list view (mode 1)
 * and the grid view (mode 0) over one shared fileItems list, and then restores the saved state or
 * starts a DocumentsRefreshTask. A single tap returns one file at once. When the caller allows
 * multiple files and multi mode is on, choices build up in selectedItems and checkedStates, which
 * this class shares with the Documents* helper listeners built on it. A visible progress circle
 * acts as a busy flag that blocks the menu, touches and finishing.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.dialog.SortingOptionsDialog;
import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.view.FileExtensionProvider;
import com.almero.filemanager.view.CustomCheckBox;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;
import com.almero.filemanager.view.adapter.OnItemCheckedListener;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileChooserDocuments extends BaseFileActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, OnItemCheckedListener {
	String[] extensions;

	/**
	 * Comes from the launching intent and is also the only MIME type put in the ClipData when
	 * several files are returned.
	 */
	private String mimeType;

	// Whether the caller allows picking multiple files
	private boolean allowMultiple = false;

	/**
	 * Backing list for both adapters; list and grid positions index into it, and so do the keys of
	 * checkedStates and the saved-state arrays.
	 */
	List fileItems;

	// Files selected for returning to the caller.
	List selectedItems;
	
	private ArrayList removedItems;

	ArrayList pendingItems;

	private DocumentsMultiChoiceListener multiChoiceListener;

	/**
	 * Maps position to checked flag for the list adapter. initListAdapter replaces it each time it
	 * runs, onCheckedChanged writes to it, and clearSelection empties it.
	 */
	SparseBooleanArray checkedStates;

	private TextView titleText;

	private Button positiveBtnList;
	private Button negativeBtnList;
	private Button positiveBtnGrid;
	private Button negativeBtnGrid;

	/**
	 * Set only when the Refresh menu item starts a reload.
	 */
	boolean refreshRequested;

	/**
	 * Read by onItemClick and onTouch: a tap returns a file at once only when this is false or
	 * multiple picks are not allowed, and drag selection handlers get touches only when it is
	 * true.
	 */
	boolean inMultiMode;

	/**
	 * When true, the next onItemClick does nothing; onItemClick always resets it, so it swallows
	 * exactly one click.
	 */
	boolean suppressClick;

	/**
	 * While set, grid touches in multi mode are left unconsumed until an ACTION_UP clears it.
	 */
	boolean gridTouchLocked;

	ActionBar actionBar;

	Menu optionsMenu;

	TextView emptyText;

	ImageView emptyImage;

	
	LinearLayout listLayout;
	LinearLayout gridLayout;
	LinearLayout listButtonLayout;
	LinearLayout gridButtonLayout;
	/**
	 * Its visibility is the busy flag checked by isProgressVisible.
	 */
	RelativeLayout progressCircle = null;

	private AlertDialog dialog = null;

	/**
	 * The list button pair and the grid button pair share these two click listeners.
	 */
	private View.OnClickListener positiveClickListener = new DocumentsUpClickListener(
			this);

	private View.OnClickListener negativeClickListener = new DocumentsBackClickListener(
			this);

	private View.OnKeyListener keyListener = new DocumentsKeyListener(this);

	private OnSortingSelectedListener viewOptionsListener = new DocumentsSortingListener(
			this);
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives media events while
	 * the activity is in the foreground.
	 */
	BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

	/**
	 * Switches between list (1) and grid (0), notifies the adapter of the view being shown and
	 * scrolls it back to the top. An empty fileItems hides both layouts and shows the placeholder
	 * instead. Any other mode is still passed to setViewMode but changes no layout.
	 */
	final void updateViewMode(int mode) {
		setViewMode(mode);
		if (fileItems.size() != 0) {
			emptyText.setVisibility(View.INVISIBLE);
			emptyImage.setVisibility(View.INVISIBLE);
			if (mode == 1) {
				listAdapter.notifyDataSetChanged();
				listLayout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);
				listView.setSelectionFromTop(0, 0);
			} else if (mode == 0) {
				listLayout.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				gridAdapter.notifyDataSetChanged();
				gridView.smoothScrollToPositionFromTop(0, 15, 0);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			gridLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only for sort main modes 1 and 2; onOptionsItemSelected uses it to decide
	 * whether to flip the sort sub mode.
	 */
	final boolean isValidMode(int mainMode) {
		boolean isSet = false;
		switch (mainMode) {
		case 1:
			isSet = true;
			break;
		case 2:
			isSet = true;
			break;
		}
		return isSet;
	}

	/**
	 * Sets up the placeholder text and image that updateViewMode shows when there are no files.
	 */
	private void initEmptyView() {
		findViewById(R.id.top_area).setVisibility(View.GONE);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);

		emptyText.setText(R.string.no_file);
		emptyImage.setImageResource(R.drawable.no_folder_icon_2);
	}

	/**
	 * Applies the stored picker view option only if it is 0 or 1; any other stored value leaves
	 * the current mode unchanged.
	 */
	private void restoreViewMode() {
		int viewMode = app.getAppSettings().readPickerDocViewOption();
		if (viewMode == 0) {
			setViewMode(0);
		} else if (viewMode == 1) {
			setViewMode(1);
		}
	}

	private void initProgressCircle() {
		progressCircle = (RelativeLayout) findViewById(R.id.progcircle);
		progressCircle.setOnTouchListener(new DocumentsTouchListener(this));
	}

	/**
	 * Swaps the default title for a custom view, hides its dummy text and spinner, and shows the
	 * select-file prompt.
	 */
	final void initActionBarTitle() {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View titleView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(
						R.layout.multimode_title_layout,
						(ViewGroup) FileChooserDocuments.this
								.findViewById(R.id.root_multimode));
		titleText = (TextView) titleView.findViewById(R.id.collection_title);
		titleView.findViewById(R.id.dummy_text).setVisibility(View.GONE);

		titleView.findViewById(R.id.spinner_multimode).setVisibility(View.GONE);

		actionBar.setCustomView(titleView);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.select_file);
	}

	/**
	 * The order matters: initListAdapter creates the adapter and checkedStates before listView is
	 * looked up, and initListSelector needs both to exist.
	 */
	private void initListView() {
		initListAdapter();
		// Initialize list view.
		listView = (CustomListView) findViewById(R.id.listview_main);
		listView.setAdapter(this.listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(FileChooserDocuments.this);
		listView.setOnKeyListener(this.keyListener);
		listView.setOnScrollListener(this.scrollListener);
		listView.setDivider(getResources().getDrawable(
				R.drawable.pt_list_divider_holo_light));
		// In multi mode the ListTouchHandler built by initListSelector becomes the adapter's
		// selection listener; in single mode the list has no choice mode and taps go only to
		// onItemClick.
		if (allowMultiple) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(multiChoiceListener);
			initListSelector();
			listAdapter.setSelectionListener(this.scrollDelegate);
		} else {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}

		listLayout = (LinearLayout) findViewById(R.id.listview_layout);
		listButtonLayout =  (LinearLayout) findViewById(R.id.listview_button);
		// The list buttons start hidden.
		listButtonLayout.setVisibility(View.GONE);
		positiveBtnList= (Button) findViewById(R.id.positiveBtn_list);
		negativeBtnList= (Button) findViewById(R.id.negativeBtn_list);
		
		positiveBtnList.setOnClickListener(positiveClickListener);
		negativeBtnList.setOnClickListener(negativeClickListener);
		
		if (getViewMode()==1) {
			listLayout.setVisibility(View.VISIBLE);
		}else{
			listLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like initListView for the grid. In multi mode the grid adapter reports checkbox
	 * toggles back through onItemChecked.
	 */
	private void initGridView() {
		initGridAdapter();
		// Initialize gridview.
		gridView = (GridView) findViewById(R.id.gridview_main);
		gridView.setAdapter(this.gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		gridView.setOnScrollListener(this.scrollListener);
		if (allowMultiple) {
			gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
			gridView.setMultiChoiceModeListener(multiChoiceListener);
			initGridSelector();
			((CheckableGridAdapter) gridAdapter)
					.setOnItemCheckedListener(this);
		} else {
			gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
		}
		
		gridLayout = (LinearLayout) findViewById(R.id.gridview_layout);
		gridButtonLayout =  (LinearLayout) findViewById(R.id.gridview_button);
		gridButtonLayout.setVisibility(View.GONE);
		positiveBtnGrid= (Button) findViewById(R.id.positiveBtn_grid);
		negativeBtnGrid= (Button) findViewById(R.id.negativeBtn_grid);
		positiveBtnGrid.setOnClickListener(positiveClickListener);
		negativeBtnGrid.setOnClickListener(negativeClickListener);
		if (getViewMode()==0) {
			gridLayout.setVisibility(View.VISIBLE);
		}else{
			gridLayout.setVisibility(View.GONE);
		}
	}

	private void registerMediaReceiver() {
		IntentFilter stateAction = new IntentFilter();
		stateAction.addAction(Intent.ACTION_MEDIA_MOUNTED);
		stateAction.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		stateAction.addAction(Intent.ACTION_MEDIA_REMOVED);
		stateAction.addAction(Intent.ACTION_MEDIA_EJECT);

		// An IntentFilter that has no data scheme only matches intents that carry no data. These
		// media broadcasts carry a file URI, so the receiver would get nothing without this
		// scheme.
		stateAction.addDataScheme("file");

		// Register receiver.
		this.registerReceiver(mediaReceiver, stateAction);
	}

	/**
	 * Clears the selection before reloading so that checked positions from the old list do not
	 * carry over to the new one.
	 */
	final void refresh() {
		clearSelection();
		loadFiles();
	}

	private void showViewOptionsDialog() {
		// Item index 0 is the icon (grid) view and index 1 is the list view, the same codes as the
		// view mode, so getViewMode() can be used directly as the checked index.
		String items[] = new String[] { getString(R.string.icon_view),
				getString(R.string.list_view) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.view_options)
				.setSingleChoiceItems(items, getViewMode(),
						new DocumentsViewOptionListener(this))
				.show();
	}

	/**
	 * Unchecks every index in both views, so listView and gridView must already be set up.
	 */
	final void clearSelection() {
		selectedItems.clear();
		checkedStates.clear();
		// Covers only the positions of the current fileItems; refresh calls this before loadFiles
		// replaces the list.
		for (int i = 0; i < fileItems.size(); i++) {
			listView.setItemChecked(i, false);
			gridView.setItemChecked(i, false);
		}
	}

	/**
	 * Does nothing while loading. If any selected file no longer exists, it stops with a toast,
	 * and the same happens when nothing is selected. One file goes back as the intent data URI.
	 * Several go into a ClipData built from the first item and extended with the rest, so three
	 * picks give items 0, 1 and 2. The read permission flag is added in both cases.
	 */
	final void finishWithSelection() {
		if (!isProgressVisible()) {
			for (Iterator iter = selectedItems.iterator(); iter.hasNext();) {
				if (!((FileItem) iter.next()).exists()) {
					Toast.makeText(FileChooserDocuments.this,
							R.string.no_exist_file, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			Intent selectedData = new Intent();
			if (selectedItems.size() == 0) {
				Toast.makeText(FileChooserDocuments.this,
						R.string.select_files, Toast.LENGTH_SHORT).show();
				return;
			}
			if (selectedItems.size() == 1) {
				selectedData.setData(Uri
						.fromFile(((FileItem) selectedItems.get(0)).getFile()));
			} else if (selectedItems.size() > 1) {
				String[] mimeTypes = { mimeType };
				ClipData clipData = new ClipData(null, mimeTypes, new ClipData.Item(
						Uri.fromFile(((FileItem) selectedItems.get(0))
								.getFile())));
				for (int i = 1; i < selectedItems.size(); i++) {
					clipData.addItem(new ClipData.Item(Uri
							.fromFile(((FileItem) selectedItems.get(i))
									.getFile())));
				}
				selectedData.setClipData(clipData);
			}
			selectedData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			this.setResult(RESULT_OK, selectedData);
			finish();
		}
	}

	/**
	 * CheckableGridAdapter calls this when a grid cell checkbox toggles. The state is copied into
	 * the grid's checked items while the multi-choice listener's selecting-all flag is raised for
	 * just that call.
	 */
	@Override
	public void onItemChecked(int position, boolean checked) {
		multiChoiceListener.setSelectingAll(true);
		this.gridView.setItemChecked(position, checked);
		multiChoiceListener.setSelectingAll(false);
	}

	/**
	 * Creates a new checkedStates on each call, so onCreate restores saved checks only after
	 * initListView has run.
	 */
	protected void initListAdapter() {
		listAdapter = new SelectableFileAdapter(this,
				R.layout.list_item_main_chooser, fileItems);
		checkedStates = new SparseBooleanArray();
		listAdapter.setCheckedItems(this.checkedStates);
	}

	protected void initGridAdapter() {
		gridAdapter = new CheckableGridAdapter(this, R.layout.grid_item_main,
				fileItems);
	}

	/**
	 * Needs both the list view and its adapter. In initListView it runs after listView is
	 * assigned.
	 */
	protected void initListSelector() {
		if (listView != null && listAdapter != null) {
			// reset is called on the new handler before it is used.
			scrollDelegate = new ListTouchHandler(this, listView, listAdapter);
			scrollDelegate.reset();
		} else {
			scrollDelegate = null;
		}
	}

	/**
	 * On success the GridTouchListener is stored in viewSettings, which onTouch uses for drag
	 * selection on the grid.
	 */
	protected void initGridSelector() {
		if (gridView != null && gridAdapter != null) {
			viewSettings = new GridTouchListener(gridView,
					(CheckableGridAdapter) gridAdapter);
		} else {
			scrollDelegate = null;
		}
	}

	/**
	 * Called from onCreate when there is no saved state, from refresh, and from the Refresh menu
	 * item; the loading itself happens in DocumentsRefreshTask.
	 */
	public void loadFiles() {
		DocumentsRefreshTask asyncTask = new DocumentsRefreshTask(this);
		asyncTask.execute();
	}

	/**
	 * Needs initProgressCircle to have run first, because progressCircle is only assigned there.
	 */
	public boolean isProgressVisible() {
		return progressCircle.getVisibility() == View.VISIBLE;
	}

	public boolean isMultiMode() {
		return inMultiMode;
	}

	/**
	 * Checked states are keyed by the checkbox's index. In list mode the list's own checked state
	 * is only set when it differs, so a matching item is not set again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CustomCheckBox cb = (CustomCheckBox) buttonView;
		this.checkedStates.put(cb.getIndex(), isChecked);
		if (getViewMode() == 1) {
			if (this.listView.isItemChecked(cb.getIndex()) != isChecked) {
				this.listView.setItemChecked(cb.getIndex(), isChecked);
			}
		}
	}
	
	/**
	 * Sets the adapters again and invalidates the one for the current mode so that the views
	 * rebuild for the new configuration. optionsMenu must already be set by onCreateOptionsMenu.
	 * In multi mode only the list view restores its selection through the multi-choice listener.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Update the action bar.
		invalidateOptionsMenu();

		// Update the view adapters.
		listView.setAdapter(this.listAdapter);
		gridView.setAdapter(this.gridAdapter);
		if (getViewMode() == 1) {
			listAdapter.notifyDataSetInvalidated();
		} else {
			gridAdapter.notifyDataSetInvalidated();
		}
		optionsMenu.close();

		if (inMultiMode) {
			if (getViewMode() != 0 && getViewMode() == 1) {
				multiChoiceListener.restoreSelection(newConfig);
			}
		} else {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent intent= getIntent();
		mimeType = intent.getType();
		if (mimeType.equals("*/*")) {
			FileExtensionProvider fileExtManager = new FileExtensionProvider(this.getResources());
			extensions = fileExtManager.getPickerDocumentExtensions();
		} else if (mimeType.endsWith("/*")) {
			String typePrefix = mimeType.substring(0, mimeType.length() - 1);
			FileExtensionProvider fileExtManager = new FileExtensionProvider(this.getResources());
			ArrayList matched = new ArrayList();
			for (String ext : fileExtManager.getPickerDocumentExtensions()) {
				String bare = ext.startsWith(".") ? ext.substring(1) : ext;
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(bare);
				if (type != null && type.startsWith(typePrefix)) {
					matched.add(ext);
				}
			}
			extensions = (String[]) matched.toArray(new String[matched.size()]);
		} else {
			extensions = new String[] { MimeTypeMap.getSingleton().getExtensionFromMimeType(this.mimeType) };
		}
		
		// EXTRA_ALLOW_MULTIPLE is honoured only when Global reports KitKat or later; otherwise the
		// picker is always single-file.
		if(Global.isKitKatOrLater){
			allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); 
		}else{
			allowMultiple=false;
		}
		actionBar = getActionBar();
		// The lists must exist before initListView and initGridView, because the adapters are
		// built over fileItems.
		fileItems = new ArrayList();
		selectedItems = new ArrayList();
		pendingItems = new ArrayList();
		multiChoiceListener = new DocumentsMultiChoiceListener(this);
		initEmptyView();
		restoreViewMode();
		initProgressCircle();
		initActionBarTitle();
		initListView();
		initGridView();
		// Restores the list from the saved paths instead of reloading it. The CHECKED_STATES
		// indexes line up with FILE_LIST and go into the checkedStates that initListView has just
		// created.
		if (savedInstanceState != null) {
			Bundle savedData = savedInstanceState.getBundle("SAVE_DATA");
			boolean[] chekedStatesSaveData = savedData
					.getBooleanArray("CHECKED_STATES");
			for (int i = 0; i < chekedStatesSaveData.length; i++) {
				if (chekedStatesSaveData[i]) {
					this.checkedStates.put(i, true);
				}
			}
			String[] fileListSaveData = savedData.getStringArray("FILE_LIST");
			for (String path : fileListSaveData) {
				fileItems.add(new FileItem(new File(path)));
			}

		} else {
			this.loadFiles();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that onConfigurationChanged can close the menu. Item IDs 1 (view options), 2
		// (sorting) and 3 (refresh) must match onOptionsItemSelected and onPrepareOptionsMenu.
		optionsMenu = menu;
		menu.clear();
		menu.add(0, 1, 0, getString(R.string.view_options))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(
				0,
				2,
				0,
				getString(R.string.sorting_options))
				.setIcon(R.drawable.actionbar_icon_array_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(
				0,
				3,
				0,
				getString(R.string.refresh))
				.setIcon(R.drawable.actionbar_icon_refresh_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		if (actionBar != null) {
			actionBar = null;
		}
		if (emptyText != null) {
			emptyText = null;
		}
		if (emptyImage != null) {
			emptyImage = null;
		}
		if (progressCircle != null) {
			progressCircle = null;
		}
		if (listView != null) {
			listView = null;
		}
		if (gridView != null) {
			gridView = null;
		}
		if (checkedStates != null) {
			checkedStates = null;
		}
		// The lists are emptied as well as dropped before super.onDestroy runs.
		if (fileItems != null) {
			fileItems.clear();
			fileItems = null;
		}
		if (selectedItems != null) {
			selectedItems.clear();
			selectedItems = null;
		}
		if (pendingItems != null) {
			pendingItems.clear();
			pendingItems = null;
		}
		if (removedItems != null) {
			removedItems.clear();
			removedItems = null;
		}
		if (optionsMenu != null) {
			optionsMenu = null;
		}
		if (dialog != null) {
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// In single mode, or when multi mode is not active, the tapped file replaces any earlier
		// selection and is returned at once.
		if (!suppressClick) {
			if (!this.allowMultiple || !this.inMultiMode) {
				this.selectedItems.clear();
				this.selectedItems.add((FileItem) this.fileItems.get(position));
				this.finishWithSelection();
			}
		}
		suppressClick = false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is ignored while loading, but super is still called in every case.
		if (isProgressVisible() == false)
			switch (item.getItemId()) {
			case 1:
				this.showViewOptionsDialog();
				break;
			case 2:
				int sortMainMode = app.getAppSettings().readPickerDocSortingOption1();
				int sortSubMode = app.getAppSettings().readPickerDocSortingOption2();

				// For main modes 1 and 2 the stored sub mode is flipped before the dialog opens,
				// so a stored (1, 0) opens as (1, 1). Any other main mode passes the sub mode
				// through unchanged.
				if (isValidMode(sortMainMode)) {
					if (sortSubMode == 0) {
						sortSubMode = 1;
					} else {
						sortSubMode = 0;
					}
				}
				dialog = new SortingOptionsDialog(this, viewOptionsListener,
						sortMainMode, sortSubMode, 0);
				dialog.show();
				break;
			case 3:
				refreshRequested = true;
				loadFiles();
				break;
			default:
				break;

			}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mediaReceiver);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Items 1 to 3 are shown only when nothing is loading and nothing is selected.
		if (isProgressVisible()) {
			menu.findItem(1).setVisible(false);
			menu.findItem(2).setVisible(false);
			menu.findItem(3).setVisible(false);
		} else if (selectedItems.size() == 0) {
			menu.findItem(1).setVisible(true);
			menu.findItem(2).setVisible(true);
			menu.findItem(3).setVisible(true);
		} else {
			menu.findItem(1).setVisible(false);
			menu.findItem(2).setVisible(false);
			menu.findItem(3).setVisible(false);
		}
		return true;
	}

	@Override
	protected void onResume() {
		registerMediaReceiver();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves every path, plus a checked flag for each position. Only regular files keep true,
		// so a checked directory at position 1 is saved as false.
		boolean[] chekedStatesSaveData = new boolean[fileItems.size()];
		String[] fileListSaveData = new String[fileItems.size()];
		for (int i = 0; i < fileItems.size(); i++) {
			fileListSaveData[i] = ((FileItem) fileItems.get(i)).getFile()
					.getAbsolutePath();
			if (((FileItem) this.fileItems.get(i)).isRegularFile()
					&& this.checkedStates.get(i)) {

				chekedStatesSaveData[i] = true;
			} else {
				chekedStatesSaveData[i] = false;
			}
		}
		Bundle savedData = new Bundle();
		savedData.putBooleanArray("CHECKED_STATES", chekedStatesSaveData);
		savedData.putStringArray("FILE_LIST", fileListSaveData);
		outState.putBundle("SAVE_DATA", savedData);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean isConsumed = false;
		// While loading, every touch is consumed, which blocks scrolling and taps on both views.
		if (isProgressVisible()) {
			isConsumed = true;
		} else {
			switch (v.getId()) {
			case R.id.listview_main:
				if (this.allowMultiple && this.inMultiMode) {
					isConsumed = scrollDelegate.onTouch(v, event);
				}
				break;
			case R.id.gridview_main:
				if (this.allowMultiple && this.inMultiMode) {
					// A locked grid lets this gesture through to the grid's normal handling; the
					// ACTION_UP that ends it releases the lock.
					if (this.gridTouchLocked) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP) {
							this.gridTouchLocked = false;
						}
						break;
					}
					isConsumed = this.viewSettings.onTouch(v, event);
				}
				break;
			default:
			}

		}
		// Returning false lets the list or grid handle the event in its default way.
		return isConsumed;
	}

	
	

}
