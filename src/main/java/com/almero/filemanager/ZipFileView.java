/*
 * Activity that browses the entries of one zip archive, named by the launching intent, and lets
 * the user open, inspect and extract it. onCreate builds the views and adapters around one shared
 * items list and starts a ZipOpenTask thread. updateItems refills that list from the browser's
 * entry lists, then redraws the path bar, the list or grid and the empty placeholders. The top
 * button and the back key move up through the browser, and the options menu opens a details dialog
 * or an extraction-target dialog. onDestroy cancels the extraction task, releases the adapters,
 * dismisses dialogs and drops view references.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.ScrollTextView;
import com.almero.filemanager.view.adapter.ZipGridAdapter;
import com.almero.filemanager.view.adapter.ZipListAdapter;
import com.almero.filemanager.zip.ZipBrowser;
import com.almero.filemanager.zip.ZipItem;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ZipFileView extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{

	private static final int MENU_FILEINFO = 2;
	private static final int MENU_UNZIP_FILE = 3;

	private static final int REQ_CODE_VIEW_FILE = 0;

	public static final int VIEW_MODE_LIST = 0;
	public static final int VIEW_MODE_GRID = 1;

	/**
	 * Static, so one mode is shared by every instance in the process until loadViewMode reads the
	 * setting again. Throughout this class VIEW_MODE_GRID goes with listView and listAdapter, and
	 * VIEW_MODE_LIST goes with gridView and gridAdapter. Keep that pairing when changing any of
	 * them.
	 */
	public static int viewMode = VIEW_MODE_LIST;

	/**
	 * orientation holds the current configuration orientation, and lastOrientation the one last
	 * compared, so onConfigurationChanged rebuilds the list adapter only on a real change.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

	private ScrollTextView pathView;
	private ImageButton topButton;

	private ActionBar actionBar;

	private GridView gridView;
	private ListView listView;
	ZipListAdapter listAdapter;
	ZipGridAdapter gridAdapter;

	private Toast topLevelToast;
	/**
	 * Made once in onCreate and reused, so repeated shows replace each other rather than stacking
	 * new toasts.
	 */
	Toast toast;

	Global app;
	ZipBrowser browser;
	private Toast noFileToast;
	Toast sizeLimitToast;
	Toast lostZipToast;
	private ZipEntryClickHandler itemClickHandler;

	private static final int ZIP_TYPE = 1;
	FileListPanel extractTask;
	ProgressBar progressBar;
	TextView countText;
	TextView nameText;

	/**
	 * Holds the extraction-target dialog from showExtractDialog so onDestroy can dismiss it if it
	 * is still showing.
	 */
	AlertDialog extractDialog = null;

	/**
	 * resumed is true between onResume and onPause; while itemClickBlocked is true, onItemClick
	 * ignores taps.
	 */
	boolean resumed = false;
	boolean itemClickBlocked = false;

	int entryCount = 0;

	/**
	 * Used as the view id given to folderInput in showExtractDialog.
	 */
	private static final int MODE_NO_NEW_FOLDER = 0;

	SkyEditText folderInput;

	Button positiveButton;

	/**
	 * onDestroy calls its dismissProgress before dropping it.
	 */
	ZipFileHandler viewReleaser = new ZipFileHandler(this);

	private ZipFileEventHandler extractCallback = new ZipFileEventHandler(this);

	/**
	 * Set from the intent in onCreate; its name labels the action bar, the path bar and the
	 * details dialog.
	 */
	File zipFile;
	/**
	 * The one list instance handed to the adapters in onCreate. updateItems refills it in place,
	 * so assigning a new list here would leave the adapters showing the old one.
	 */
	List items;
	TextView emptyText;
	ImageView emptyImage;

	/**
	 * While false, onKeyDown swallows every key, including back.
	 */
	boolean keyHandlingEnabled = false;

	/**
	 * Attached to folderInput by showExtractDialog.
	 */
	TextWatcher folderNameWatcher = new RenameTextWatcher(this);

	String currentPath;
	AlertDialog messageDialog;

	/**
	 * Builds, without showing, a cancelable progress dialog from paste_dlg and stores its progress
	 * bar, count text and name text in fields. Touches outside the dialog do not cancel it. The
	 * cancel button goes to ZipCancelClickListener and dismissal to ZipDismissListener.
	 */
	AlertDialog createExtractDialog(int mode) {
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.paste_dlg, null);

		TextView msgText = (TextView)view.findViewById(R.id.msg_paste_dlg);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_paste_dlg);
		countText = (TextView)view.findViewById(R.id.msg_count_paste_dlg);
		nameText = (TextView)view.findViewById(R.id.name_paste_dlg);

		String title = new String();

		title = getString(R.string.extract);

		msgText.setText(R.string.extracting);

		AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(view)
		.setCancelable(true)
		.setNegativeButton(R.string.cancel, new ZipCancelClickListener(this))
		.create();

		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnDismissListener(new ZipDismissListener(this));
		return dlg;
	}

	/**
	 * Replaces each non-overlapping occurrence by scanning left to right with indexOf and copying
	 * the text between matches. For source "a-b-c", old "-" and new "+", matches at 1 and 3 copy
	 * "a+" then "b+", position ends at 4, and the tail "c" gives "a+b+c". When a match ends the
	 * source, position equals its length and no tail is added.
	 */
	private String replaceAll(String source, String oldString, String newString) {
		StringBuffer output = new StringBuffer();
		int lengthOfSource = source.length(); // 원본 문자의 길이
		int lengthOfOld = oldString.length(); // 타겟 문자의 길이
		int position = 0; // 검색을 시작할 위치

		while (true) {
			int index = source.indexOf(oldString, position); // 일치문자열의 시작위치 검색

			// 일치하는 문자열의 위치가 없으면 종료
			if (index < 0) {
				break;
			}

			// 검색 시작 위치부터 일치하는 부분의 앞부분까지 잘라서 붙임.
			output.append(source.substring(position, index));
			output.append(newString); // 타겟 문자열로 지정한 새로운 문자열을 붙임

			// 일치한 문자열의 길이만큼 시작 위치를 옮김.
			position = lengthOfOld + index;
		}

		// 일치하는 문자열이 없으면 기존의 문자열과 같음.
		if (position == 0) {
			output.append(source);
		} else if (position < lengthOfSource) {
			// 나머지 부분을 마저 붙임.
			output.append(source.substring(position));
		}

		return output.toString();
	}

	/**
	 * Shows an alert built from the given title and message resources; its OK button is handled by
	 * ExtractCancelClickListener.
	 */
	void showMessageDialog(int titleId, int messageId) {
		new AlertDialog.Builder(this)
		.setTitle(titleId)
		.setMessage(messageId)
		.setPositiveButton(R.string.ok, new ExtractCancelClickListener(this))
		.show();
	}

	/**
	 * Maps a name-validation error code to a short toast. Codes -1 to -4 and -6 show fixed
	 * messages, -5 inserts fileListString into the file_already_exist format, and any other code
	 * shows nothing.
	 */
	void showErrorToast(int errorCode, String fileListString) {
		switch (errorCode) {
		case -1: {
			Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
		}
		break;
		case -2: {
			Toast.makeText(this, R.string.input_file_name, Toast.LENGTH_SHORT).show();
		}
		break;
		case -3: {
			Toast.makeText(this, R.string.cant_start_with_dot, Toast.LENGTH_SHORT).show();
		}
		break;
		case -4: {
			Toast.makeText(this, R.string.cant_end_with_dot, Toast.LENGTH_SHORT).show();
		}
		break;
		case -5: {
			Toast.makeText(this, String.format(getApplicationContext().getString(R.string.file_already_exist), fileListString), Toast.LENGTH_SHORT).show();
		}
		break;
		case -6: {
			Toast.makeText(this, getApplicationContext().getString(R.string.file_name_error), Toast.LENGTH_SHORT).show();
		}
		break;
		}
	}

	/**
	 * Opens the file with an ACTION_VIEW intent typed by FileItem's MIME lookup. With no type, or
	 * when no activity accepts the intent, noFileToast is shown instead. The result returns under
	 * REQ_CODE_VIEW_FILE.
	 */
	void openFile(File f) {
		Uri uri = Uri.fromFile(f);
		Intent in = new Intent();
		FileItem fileItem = new FileItem(f);
		String fileType = fileItem.getMimeType();
		if(fileType != null && fileType.length() > 0) {
			in.setAction(Intent.ACTION_VIEW);
			in.setDataAndType(uri, fileType);
			try {
				startActivityForResult(in, REQ_CODE_VIEW_FILE);
			} 
			catch (ActivityNotFoundException e) {
				noFileToast.show();
			}

		} else {
			noFileToast.show();
		}
	}

	/**
	 * Resolves the extraction target under the search engine's current path and hands it, the
	 * archive and extractCallback to a new FileListPanel, then starts a ZipSizeCalculator thread.
	 * A null path means the current folder itself; for a current path of /sdcard/Download and path
	 * "docs", the target is /sdcard/Download/docs.
	 */
	void startExtraction(String path) {
		File target = null;
		if(path != null) {
			target = new File(app.getSearchEngine().getCurrentPath()+"/"+path);
		} else {
			target = new File(app.getSearchEngine().getCurrentPath());
		}
		extractTask = new FileListPanel(app, this.zipFile, target, this.extractCallback, ZIP_TYPE);

		new Thread(new ZipSizeCalculator(this)).start();
	}

	/**
	 * Steps the browser one level up and redraws through updateItems; at the root nothing happens.
	 */
	private void navigateUp(boolean fromDevice) {
		if(!browser.isAtRoot()) {
			updateItems(browser.goUp());
		}
	}

	/**
	 * Copies the saved view option into the static viewMode. A stored value matching neither mode
	 * constant leaves viewMode as it was.
	 */
	private void loadViewMode() {
		if(app.getAppSettings().readViewOption() == VIEW_MODE_LIST)		viewMode = VIEW_MODE_LIST;
		else if(app.getAppSettings().readViewOption() == VIEW_MODE_GRID)	viewMode = VIEW_MODE_GRID;
	}

	/**
	 * Shows the archive name followed by the parent part of the browser's current path, bolding
	 * the last segment when below the root. The top button is enabled only away from the root. For
	 * archive a.zip and path /docs/img/, cutting at the last separator gives a.zip/docs/img with
	 * img in bold; at path / only a.zip shows.
	 */
	final void updatePathDisplay() {
		String path = browser.currentPath();

		String rootDir = new String();
		if(path.equals(File.separator)) {
			rootDir = zipFile.getName();
		} else {
			rootDir = zipFile.getName() + path.substring(0, path.lastIndexOf(File.separator));
		}

		if(!browser.isAtRoot()) {
			SpannableStringBuilder sb = new SpannableStringBuilder(rootDir);
			sb.setSpan(new StyleSpan(Typeface.BOLD), rootDir.lastIndexOf("/") + 1, rootDir.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(sb);

		} else {
			pathView.setText(rootDir);
		}

		if(browser.isAtRoot()) {
			topButton.setEnabled(false);
		} else {
			topButton.setEnabled(true);
		}

		pathView.resetScroll();
		pathView.startScroll();
	}


	/**
	 * Titles the action bar with the archive name and turns on the up arrow, which
	 * onOptionsItemSelected handles by finishing.
	 */
	private void updateActionBar() {
		actionBar.setTitle(zipFile.getName());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.shortcut_unzip);
	}

	/**
	 * Binds the list view to listAdapter and to this activity's click and touch listeners. It
	 * starts hidden when viewMode is VIEW_MODE_LIST, following the pairing noted on viewMode, and
	 * in that mode listAdapter is still null here.
	 */
	private void setupListView() {
		listView = (ListView)findViewById(R.id.listview_main);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);

		if(viewMode == VIEW_MODE_LIST) {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid counterpart of setupListView. It is hidden when viewMode is VIEW_MODE_GRID, and in that
	 * mode gridAdapter is still null because onCreate creates only one adapter.
	 */
	private void setupGridView() {
		gridView = (GridView)findViewById(R.id.gridview_main);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);

		if(viewMode == VIEW_MODE_GRID) {
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the extraction-target dialog with a Holo light dialog theme. The folder field starts
	 * disabled with id MODE_NO_NEW_FOLDER, and RenameCheckedListener receives checkbox changes
	 * along with the path field. The layout's own buttons are wired directly: cancel to
	 * DialogDismissClickListener, and confirm to ExtractConfirmClickListener with the checkbox.
	 */
	private void showExtractDialog() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

		LayoutInflater inflater = (LayoutInflater)dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.unzip_name_dlg, (ViewGroup)findViewById(R.id.root_rename));

		TextView filePath = (TextView)layout.findViewById(R.id.message_rename);
		EditText filePathInput = (EditText)layout.findViewById(R.id.input_rename);

		CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkbox_createNewFolder);
		folderInput = (SkyEditText)layout.findViewById(R.id.input_folder);

		Button negativeBtn = (Button)layout.findViewById(R.id.negativeBtn_rename);
		positiveButton = (Button)layout.findViewById(R.id.positiveBtn_rename);

		folderInput.setId(MODE_NO_NEW_FOLDER);
		folderInput.setEnabled(false);
		folderInput.addTextWatcher(folderNameWatcher);

		filePath.setText(R.string.extract_to);
		filePathInput.setText(R.string.current_folder);

		checkBox.setOnCheckedChangeListener(new RenameCheckedListener(this, filePathInput));

		extractDialog = new AlertDialog.Builder(dialogContext)
		.setTitle(R.string.extract)
		.setView(layout)
		.create();

		// Typed text passes through the line-break filter, the invalid-character filter and
		// Utf8ByteLengthFilter, in that array order.
		folderInput.setFilters(new InputFilter[] {app.getSearchEngine().lineBreakFilter, app.getSearchEngine().invalidCharFilter, new Utf8ByteLengthFilter(this)});

		negativeBtn.setOnClickListener(new DialogDismissClickListener(this));
		positiveButton.setOnClickListener(new ExtractConfirmClickListener(this, checkBox));

		extractDialog.show();
	}

	/**
	 * Fills details_dlg with the archive's name, size, last-modified date and time in the device's
	 * formats, and its location. The contents row is hidden and its text left empty.
	 */
	private void showDetailsDialog() {
		String name = new String();
		String fileName = new String();
		String modifiedDate = new String();
		String location = new String();
		String fileContainNum = new String();
		String fileSize = new String();

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.details_dlg, (ViewGroup)findViewById(R.id.parent_layout_datails));

		TextView nameText = (TextView)layout.findViewById(R.id.name_details);
		TextView containText = (TextView)layout.findViewById(R.id.contents_details);
		TextView sizeText = (TextView)layout.findViewById(R.id.size_details);
		TextView modifiedDateText = (TextView)layout.findViewById(R.id.modified_details);
		TextView locationText = (TextView)layout.findViewById(R.id.location_details);
		LinearLayout layout_contains = (LinearLayout)layout.findViewById(R.id.contents_layout_datails);

		fileName += zipFile.getName();
		Date date = new Date(zipFile.lastModified());
		String dateString = DateFormat.getDateFormat(getApplicationContext()).format(date);
		String timeString = DateFormat.getTimeFormat(getApplicationContext()).format(date);

		modifiedDate += dateString + " " + timeString;

		// The parent folder path is relabelled by replacing the matching storage root with its
		// formatted label, checking external before internal. If no root matches, or
		// Global.isStorageEnabled(0) is false and the OTG branch is skipped, location stays empty.
		name = zipFile.getParentFile().getAbsolutePath();

		if(name.startsWith(app.getSearchEngine().getExternalRoot())) {	
			location += replaceAll(name, app.getSearchEngine().getExternalRoot(), String.format(getString(R.string.external_pathform), app.getSearchEngine().getExternalRoot()));
		}
		else if(name.startsWith(app.getSearchEngine().getInternalRoot())) {	
			location += replaceAll(name, app.getSearchEngine().getInternalRoot(), String.format(getString(R.string.internal_pathform), app.getSearchEngine().getInternalRoot()));
		}
		else if(Global.isStorageEnabled(0)) {
			if(name.startsWith(app.getSearchEngine().getOtgRoot())) {	
				location += replaceAll(name, app.getSearchEngine().getOtgRoot(), String.format(getString(R.string.otg_pathform), app.getSearchEngine().getOtgRoot()));
			}
		}

		fileSize += CapacityView.formatSize(zipFile.length());

		layout_contains.setVisibility(View.GONE);

		nameText.setText(fileName);
		containText.setText(fileContainNum);
		sizeText.setText(fileSize);
		modifiedDateText.setText(modifiedDate);
		locationText.setText(location);

		new AlertDialog.Builder(this)
		.setTitle(R.string.details)
		.setView(layout)
		.setPositiveButton(R.string.ok, new EmptyDialogClickListener2(this))
		.show();

	}

	/**
	 * Moves one level up like navigateUp, then returns the grid selection to the first item;
	 * onClick calls it for the top button.
	 */
	private void goUp() {
		if(!browser.isAtRoot()) {
			updateItems(browser.goUp());
			updatePathDisplay();
			gridView.setSelection(0);
		}
	}

	public ZipBrowser getBrowser() { return browser; }

	/**
	 * Sets the view's image to the app's icon bitmap for that path.
	 */
	public void loadThumbnail(ImageView thumbnailView, String filePath) {
		Bitmap bitmap = app.getFileIcon(filePath);
		thumbnailView.setImageBitmap(bitmap);
	}

	/**
	 * Replaces the contents of the shared items list with entries, casting each to ZipItem, so a
	 * non-ZipItem element throws ClassCastException part way through the copy. A non-empty result
	 * hides the empty placeholders and shows the view paired with the current mode. An empty
	 * result shows the placeholders and hides both views.
	 */
	public void updateItems(List entries) {
		if(!items.isEmpty()) {
			items.clear();
		}

		Iterator iterator = entries.iterator();
		while(iterator.hasNext()) {
			items.add((ZipItem)iterator.next());
		}

		if(items.size() != 0) {
			emptyText.setVisibility(View.INVISIBLE);
			emptyImage.setVisibility(View.INVISIBLE);

			if(viewMode == VIEW_MODE_GRID) {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else if(viewMode == VIEW_MODE_LIST) {
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}

		} else {
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}

		// Only the adapter paired with the current mode is notified, since the other may be null.
		// The grid scroll goes to position 0 with a 15 pixel top offset and zero duration.
		if(viewMode == VIEW_MODE_GRID) {
			listAdapter.notifyDataSetChanged();
			listView.setSelectionFromTop(0, 0);
		} else if(viewMode == VIEW_MODE_LIST) {
			gridAdapter.notifyDataSetChanged();
			gridView.smoothScrollToPositionFromTop(0, 15, 0);
		}

		updatePathDisplay();
	}

	/**
	 * Cancels the top-level toast on every touch in the window, then dispatches as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		topLevelToast.cancel();

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Results from viewers started by openFile arrive here, and no request code leads to any
	 * action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQ_CODE_VIEW_FILE:

			break;
		default:
			break;
		}
	}


	/**
	 * The top button is registered with this listener in onCreate, so a click here goes up one
	 * level.
	 */
	@Override
	public void onClick(View v) {

		goUp();

	}

	/**
	 * Invalidates the options menu on every configuration change. On a real orientation change in
	 * VIEW_MODE_GRID, it rebuilds listAdapter over the same items with the portrait or landscape
	 * row layout and leaves the grid adapter as it is. lastOrientation is updated in every mode,
	 * so the next change is compared with the current one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		orientation = newConfig.orientation;

		invalidateOptionsMenu();

		if(lastOrientation != orientation) {

			if(viewMode == VIEW_MODE_GRID) {
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					listAdapter = new ZipListAdapter(this, R.layout.list_item_main, items);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetInvalidated();

				} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
					listAdapter = new ZipListAdapter(this, R.layout.list_item_main_land, items);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetInvalidated();
				}
			}

			lastOrientation = orientation;
		}

	}

	/**
	 * Reads the archive path from the "zip" extra, so the launching intent must supply it; new
	 * File throws NullPointerException when it is missing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.main );
		String zipPath = getIntent().getStringExtra("zip");
		zipFile = new File(zipPath);
		// Both orientation fields start at the current value, so the first configuration change is
		// compared against it.
		orientation = getResources().getConfiguration().orientation;
		lastOrientation = orientation;
		itemClickHandler = new ZipEntryClickHandler(this);
		app = (Global)getApplicationContext();
		actionBar = getActionBar();
		pathView = (ScrollTextView)findViewById(R.id.path);
		pathView.setOnTouchListener(this);
		emptyText = (TextView)findViewById(R.id.empty_text);
		emptyImage = (ImageView)findViewById(R.id.empty_image);
		topButton = (ImageButton)findViewById(R.id.topbtn);
		// The home button from the shared main layout is hidden here.
		findViewById(R.id.homebtn).setVisibility(View.GONE);
		topButton.setOnClickListener(this);

		// items exists before the ZipOpenTask thread starts, and app is already set. The thread
		// runs while the rest of onCreate builds views and adapters.
		items = new ArrayList();
		Thread thread = new Thread(new ZipOpenTask(this, zipPath));
		thread.start();

		// viewMode must be loaded before the adapters are chosen below.
		loadViewMode();

		// items was created empty just above, so the placeholders are hidden here only if the
		// background task has already added entries.
		if(items.size() != 0) {
			emptyText.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
		}

		// Only the adapter for the current mode is created, and in VIEW_MODE_GRID its row layout
		// depends on orientation.
		if(viewMode == VIEW_MODE_GRID) {

			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				listAdapter = new ZipListAdapter(this, R.layout.list_item_main, items);

			} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				listAdapter = new ZipListAdapter(this, R.layout.list_item_main_land, items);
			}
		} else {
			gridAdapter = new ZipGridAdapter(this, R.layout.grid_item_main, items);
		}

		updateActionBar();

		setupListView();
		setupGridView();

		// openFile depends on noFileToast being created here.
		topLevelToast = Toast.makeText(this, R.string.top_level_directory, Toast.LENGTH_LONG);

		noFileToast = Toast.makeText(this, R.string.no_available_file, Toast.LENGTH_SHORT);
		sizeLimitToast = Toast.makeText(this, R.string.size_over_the_limit, Toast.LENGTH_SHORT);
		lostZipToast = Toast.makeText(this, R.string.lost_zipfile, Toast.LENGTH_SHORT);
	}

	/**
	 * Rebuilds the menu from scratch: Details goes to the overflow and Extract stays on the action
	 * bar. Their ids are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Menu sub = menu;
		sub.clear();

		sub.add(0, MENU_FILEINFO, 0, getString(R.string.details))
		.setIcon(R.drawable.actionbar_icon_fileinformation_w)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		sub.add(0, MENU_UNZIP_FILE, 0, getString(R.string.extract))
		.setIcon(R.drawable.actionbar_icon_unzip_w)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels extractTask if set, releases both adapters and empties items. It dismisses the
	 * extraction and message dialogs and viewReleaser's progress, unbinds the window's view tree,
	 * requests garbage collection and calls super last. Other references are simply set to null.
	 */
	@Override
	protected void onDestroy() {
		if(pathView != null) {
			pathView = null;
		}

		if(emptyText != null) {
			emptyText = null;
		}

		if(emptyImage != null) {
			emptyImage = null;
		}

		if(topButton != null) {
			topButton = null;
		}

		if(listView != null) {
			listView = null;
		}

		if(gridView != null) {
			gridView = null;
		}

		if(extractTask != null) {
			extractTask.cancel();
			extractTask = null;
		}

		if(listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}

		if(gridAdapter != null) {
			gridAdapter.release();
			gridAdapter = null;
		}

		// Clearing items also empties the list the adapters were built over, since it is the same
		// instance.
		if(items != null) {
			items.clear();
			items = null;
		}

		if(actionBar != null) {
			actionBar = null;
		}

		if(topLevelToast != null) {
			topLevelToast = null;
		}

		if(toast != null) {
			toast = null;
		}

		if(app != null) {
			app = null;
		}

		if(browser != null) {
			browser = null;
		}

		if(zipFile != null) {
			zipFile = null;
		}

		if(noFileToast != null) {
			noFileToast = null;
		}

		if(sizeLimitToast != null) {
			sizeLimitToast = null;
		}

		if(itemClickHandler != null) {
			itemClickHandler = null;
		}

		if(folderInput != null) {
			folderInput = null;
		}

		if(extractDialog != null) {
			extractDialog.dismiss();
			extractDialog = null;
		}

		if(viewReleaser != null) {
			viewReleaser.dismissProgress();
			viewReleaser = null;
		}

		if(messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}

		ViewUnbinder.unbind(getWindow().getDecorView());

		System.gc();

		super.onDestroy();
	}

	/**
	 * Positions index straight into items, so the adapters must list entries in the same order.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if(!itemClickBlocked) this.itemClickHandler.onEntryClicked((ZipItem)this.items.get(position));
	}

	/**
	 * Once key handling is enabled, back below the archive root moves up one level and is reported
	 * handled. At the root, and for any other key, the default Activity handling decides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyHandlingEnabled) {
			switch(keyCode) {
			default:
				flag = super.onKeyDown(keyCode, event);
				break;

			case KeyEvent.KEYCODE_BACK:
				if(!browser.isAtRoot()) {
					navigateUp(true);
					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			}
		} else {
			// Keys are consumed until key handling is enabled
			flag = true;
		}
		return flag;
	}

	/**
	 * Home closes the activity and the other two ids open their dialogs; the superclass result is
	 * still returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case MENU_FILEINFO:
			showDetailsDialog();
			break;
		case MENU_UNZIP_FILE:
			showExtractDialog();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Checks the app's folder under Android/data on internal storage, for example <internal
	 * root>/Android/data/<package>/. If that folder exists and lists at least one entry, an
	 * AndroidDataCleaner is posted on the main thread 100 ms later. listFiles returns null on an
	 * I/O error, which the check treats as nothing to do.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		String deleteTargetPath = new String();
		deleteTargetPath = app.getSearchEngine().getInternalRoot() + "/Android/data/" + app.getPackageName() + File.separator;                    
		File deleteTarget = new File(deleteTargetPath);

		if(deleteTarget.exists()) {
			File[] f = deleteTarget.listFiles();
			if(f != null && f.length > 0) {
				Handler handler = new Handler();
				handler.postDelayed(new AndroidDataCleaner(this), 100);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Only the path bar gets special handling. Pressing resets its scroll, clears its selected
	 * state and gives it a ScrollingMovementMethod so it can be dragged; releasing selects it
	 * again. Returning false lets each view still handle the same touch as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(v.getId()) {
		case R.id.path:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ScrollTextView)v).resetScroll();
				v.setSelected(false);
				((ScrollTextView)v).setMovementMethod(new ScrollingMovementMethod());
			}

			if (event.getAction() == MotionEvent.ACTION_UP) { 
				v.setSelected(true);
			}
			break;
		}
		return false;
	}
}
