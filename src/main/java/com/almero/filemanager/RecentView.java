/*
 * Lists recently updated files and hands file operations on them to MainView. RecentLoadTask fills
 * fileItems, and RecentFileAdapter shows them in a CustomListView. Virtual folder rows expand and
 * collapse in place through toggleFolder. Selected entries gathered in recentList are copied into
 * cutList or copyList. buildStorageChoices then either opens a storage-choice dialog or starts the
 * paste in MainView directly. Any MainView launch uses request code 1, so returning from it
 * reloads the list. Image thumbnails come from the session memory cache, or from a FileItemWorker
 * that reports back through uiHandler. Checked row positions survive recreation through the
 * "SAVE_DATA" bundle.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileUtils;
import com.almero.filemanager.search.engine.SearchEngine2;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.adapter.RecentFileAdapter;
import com.almero.filemanager.view.adapter.StorageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecentView extends Activity implements ArchiveResultListener
{
	Global global;
	private ActionBar actionBar;
	
	Menu optionMenu;
	
	boolean loadingFileList = false;
	/**
	 * Set by the Refresh menu item just before loadFileList runs.
	 */
	boolean refresh = false;

	FileOpener2 fileOpener;

	/**
	 * Holds both file rows and virtual folder rows; toggleFolder inserts and removes child rows in
	 * it.
	 */
	List fileItems;
	RecentFileAdapter fileItemsAdapter;
	/**
	 * Its size is saved as the selected count, and cutAllItems and copyAllItems copy it wholesale.
	 */
	List recentList;
	List copyList;
	List cutList;

	/**
	 * Maps list positions to checked state, and is written to the saved state by position.
	 */
	SparseBooleanArray saveInstanceCheckedItems;

	CustomListView listView;
	private RecentMultiChoiceListener listViewMultiChoiceListener;

	AlertDialog.Builder dialog;
	private StorageListAdapter listAdapter;

	ArrayList spinnerItems = new ArrayList();
	ArrayList dialogItems = new ArrayList();

	RelativeLayout progCircle;
	Toast fileNotFoundToast;

	ContentManageHelper menuController;

	SearchEngine2 mSearchEngine;

	private DrmManagerClient drmManagerClient;

	/**
	 * Remembers the absolute path of the last file opened through onResult with request 2.
	 */
	String lastOpenedItemName;

	RecentLoadTask loadFilesTask;

	/**
	 * FileItemWorker posts thumbnail results here; RecentMessageCallback handles them on the main
	 * thread.
	 */
	final Handler uiHandler = new Handler(new RecentMessageCallback(this));

	/**
	 * Cleared when the activity started with request code 2 returns.
	 */
	boolean heldOnRename = false;

    int folderDepth = 0;
    int expandFolderCount = 0;
    int position = 0;

    private int lastIndex = 0;

	// RecentScrollListener가 기록하는 보이는 범위와 fling 여부 (RecentMessageCallback이 읽는다)
	int firstVisible = 0;
	int visibleCount = 0;
	boolean scrolling = false;

	/**
	 * The number of file rows (date headers not counted); RecentLoadTask counts them.
	 */
	int selectableCount = 0;

	/**
	 * Chooses which list buildStorageChoices reports and pastes: cutList when true, copyList when
	 * false.
	 */
	boolean isCut = false;

	public static int instanceState = -1;

	/**
	 * MTP host names filled by buildStorageChoices; the same String objects are also passed to the
	 * StorageListAdapter constructor.
	 */
	String device1 = new String();
	String device2 = new String();

	LinearLayout emptyLayout;

	Spinner spinner;
	TextView selectCounter;

	/////////////////////////////////////////////////////////////////
	// Event 관리
	/////////////////////////////////////////////////////////////////

	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recent_update);

		global = (Global) this.getApplicationContext();
		mSearchEngine = global.getSearchEngine();

		menuController = new ContentManageHelper(this);
		drmManagerClient = new DrmManagerClient(this.getApplicationContext());

		this.fileOpener = new FileOpener2(this);

		this.fileItems = new ArrayList();
		this.recentList = new ArrayList();
		this.cutList = new ArrayList();
		this.copyList = new ArrayList();

		this.saveInstanceCheckedItems = new SparseBooleanArray();

		this.fileItemsAdapter = new RecentFileAdapter(this, R.layout.recent_list_item_main, this.fileItems);

		this.setupActionBar();
		this.setupEmptyView();
		this.setupProgressView();
		this.setupListView();
		this.setupDialog();

		this.instanceState = 0;
		fileNotFoundToast = Toast.makeText(this, R.string.no_available_file, Toast.LENGTH_SHORT);

		// A recreated activity skips this load because onRestoreInstanceState calls loadFileList
		// after restoring the checks, which avoids loading twice.
		if (savedInstanceState == null)
			this.loadFileList();
	}

    private void setupActionBar()
	{
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.recent_update);
	}

    private void setupEmptyView()
	{
		emptyLayout = (LinearLayout) this.findViewById(R.id.recent_empty_layout);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	private void setupProgressView()
	{
		progCircle = (RelativeLayout) findViewById(R.id.recent_progcircle);
		// The touch listener is attached to the progress overlay, so touches on it go there rather
		// than to the list beneath.
		progCircle.setOnTouchListener(new RecentBlockTouchListener(this));
	}

	private void setupListView()
	{
		listViewMultiChoiceListener = new RecentMultiChoiceListener(this);

		listView = (CustomListView) this.findViewById(R.id.listview_recent);
		listView.setAdapter(this.fileItemsAdapter);
		listView.setOnItemClickListener(this.itemClickListener);
		listView.setOnTouchListener(this.listviewTouchListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setMultiChoiceModeListener(this.listViewMultiChoiceListener);
		listView.setOnKeyListener(this.listviewKeyListener);
		listView.setOnScrollListener(this.listScrollListener);
		listView.setDivider(this.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
	}

	private void setupDialog()
	{
		this.listAdapter = new StorageListAdapter(
										this,
										R.layout.paste_storage_dialog_item,
										dialogItems,
										device1,
										device2);

		this.dialog = new AlertDialog.Builder(this);
		this.dialog.setTitle(R.string.choose_target_device);
		this.dialog.setOnCancelListener(new RecentCancelListener(this));
		this.dialog.setAdapter(this.listAdapter, new RecentStorageClickListener(this));
	}

	/**
	 * Initialized with the field declarations, so the listener is already non-null when
	 * setupListView attaches it in onCreate.
	 */
	AdapterView.OnItemClickListener itemClickListener =  new RecentItemClickListener(this);

	View.OnTouchListener listviewTouchListener = new RecentTouchListener(this);

	final boolean buildStorageChoices()
	{
		// Rebuilt on every call in this order: primary storage, then microSD and OTG storage when
		// mounted (not on the "almero_sdk_addon" model), then MTP devices.
		dialogItems.clear();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dialogItems.add(getString(R.string.internal_memory));

		if (!Build.MODEL.equals("almero_sdk_addon"))
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState()))
				dialogItems.add(getString(R.string.microsd));

			if (Global.isStorageEnabled(0) &&
					Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState()))
					dialogItems.add(getString(R.string.otg_storage));
		}

		Set<String> keys= global.getMtpHost().reloadStorageMap().keySet();

		// With two MTP hosts, device1 takes the second key and device2 the first. With zero or
		// more than two hosts, both keep their previous values.
		if (keys.size() == 1)
		{
			this.device1 = (String) keys.toArray()[0];
			dialogItems.add(this.device1);
		}
		else if (keys.size() == 2)
		{
			this.device1 = (String) keys.toArray()[1];
			this.device2 = (String) keys.toArray()[0];
			dialogItems.add(this.device1);
			dialogItems.add(this.device2);
		}
		this.listAdapter.setHostNames(this.device1, this.device2);
		
		// When there is only one destination, the paste starts without a dialog. For example, with
		// only internal memory mounted and no MTP hosts, dialogItems has size 1, so uiType 0 is
		// launched and the method returns false. A true return means the dialog adapter has been
		// refreshed.
		if (dialogItems.size() <= 1)
		{
			if (this.isCut)
			{
				int textId = R.string.n_file_cut;
				Toast.makeText(this, String.format(getString(textId), this.cutList.size()), Toast.LENGTH_SHORT).show();
				launchPasteWithType(0, 0);
			}
			else
			{
				int textId = R.string.n_file_copy;
				Toast.makeText(this, String.format(getString(textId), this.copyList.size()), Toast.LENGTH_SHORT).show();
				launchPasteWithType(1, 0);
			}

			return false;
		}

		this.listAdapter.notifyDataSetChanged();

		return true;
	}	
	////////////////////////////////////////////////////////////////////////

	void launchPasteWithType(int type, int uiType)
	{				
		// Type 0 sends cutList and type 1 sends copyList; any other type starts MainView with no
		// extras. Request code 1 makes onActivityResult reload the list.
		Intent intent = new Intent(RecentView.this, MainView.class);
		
		switch (type)
		{
			case 0:
				intent.putExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW", "cut");
				intent.putExtra("com.almero.filemanager.FileManager.LIST_TYPE", uiType);
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends android.os.Parcelable>) this.cutList);
				break;

			case 1:
				intent.putExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW", "copy");
				intent.putExtra("com.almero.filemanager.FileManager.LIST_TYPE", uiType);
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends android.os.Parcelable>) this.copyList);
				break;

			default:
				break;
		}
		
		this.startActivityForResult(intent, 1);
	}

	private void launchMainViewWithPath(int type, String path)
	{		
		Intent intent = new Intent(RecentView.this, MainView.class);
		
		switch (type)
		{
			case 0:
				intent.putExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW", "cut");
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends android.os.Parcelable>) this.cutList);
				break;

			case 1:
				intent.putExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW", "copy");
				intent.putParcelableArrayListExtra("list", (ArrayList<? extends android.os.Parcelable>) this.copyList);
				break;

			// Types 2 and 3 only pass a folder path to open and carry no list.
			case 2:
			case 3:
				intent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", path);
				break;

			default:
				break;
		}

		this.startActivityForResult(intent, 1);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.optionMenu = menu;
		optionMenu.clear();
		
		// Item IDs 2, 3 and 4 must match the cases in onOptionsItemSelected.
		optionMenu.add(0, 2, 0, this.getString(R.string.capacity));
		optionMenu.add(0, 3, 0, this.getString(R.string.refresh));
		optionMenu.add(0, 4, 0, this.getString(R.string.settings));

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 2:
				menuController.performAction(1, null);
				break;
			case 3:
				this.refresh = true;
				this.loadFileList();
				break;
			case 4:
				menuController.performAction(2, null);
				break;
			case android.R.id.home:
				 finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The array length equals the current row count. Virtual folder rows are always stored as
		// unchecked, so only file rows can come back checked.
		boolean[] checkedStates = new boolean[this.fileItems.size()];
		int selectedCount = this.recentList.size();

		for (int i = 0; i < this.fileItems.size(); i++)
		{
			if (!((FileItem)this.fileItems.get(i)).isVirtual() && this.saveInstanceCheckedItems.get(i))
				checkedStates[i] = true;
			else
				checkedStates[i] = false;
		}

		Bundle bundle = new Bundle();
		bundle.putBooleanArray("CHECKED_STATES", checkedStates);
		bundle.putInt("SELECTED_SIZE", selectedCount);

		outState.putBundle("SAVE_DATA", bundle);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		menuController.release();
		menuController = null;


		if (fileItems != null)
		{
			fileItems.clear();
			fileItems = null;
		}

		if (this.recentList != null)
		{
			this.recentList.clear();
			this.recentList = null;
		}

		if (this.saveInstanceCheckedItems != null)
		{
			this.saveInstanceCheckedItems.clear();
			this.saveInstanceCheckedItems = null;
		}

		if (this.cutList != null)
		{
			this.cutList.clear();
			this.cutList = null;
		}

		if (this.copyList != null)
		{
			this.copyList.clear();
			this.copyList = null;
		}

		if (this.drmManagerClient != null)
		{
			this.drmManagerClient.release();
			this.drmManagerClient = null;
		}

		if (emptyLayout != null)
		{
			emptyLayout = null;
		}

	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Assumes the bundle written by onSaveInstanceState. Checks are restored by position, so
		// they line up only if the reload produces rows in the same order.
		Bundle bundle = savedInstanceState.getBundle("SAVE_DATA");
		boolean[] checkedStates = bundle.getBooleanArray("CHECKED_STATES");
		int selectedCount = bundle.getInt("SELECTED_SIZE", 0);

		for (int i = 0; i < checkedStates.length; i++)
		{
			if (checkedStates[i])
				this.saveInstanceCheckedItems.put(i, true);
		}

		if (selectedCount > 0 && this.selectCounter != null)
		{
			this.selectCounter.setText(String.format(getString(R.string.n_selected), selectedCount));
			// Rebuilds the spinner entries around the selection count and selects the "dummy"
			// entry, which sits at index 3.
			this.spinnerItems.clear();
			this.spinnerItems.add(String.format(getString(R.string.n_selected), selectedCount));
			this.spinnerItems.add("dummy0");
			this.spinnerItems.add("dummy1");
			this.spinnerItems.add("dummy");
			this.spinner.setSelection(this.spinnerItems.indexOf("dummy"));
			((ArrayAdapter) this.spinner.getAdapter()).notifyDataSetChanged();
		}
		this.loadFileList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Codes 1 and 1000 both reload the list after the launched screen returns.
			case 1:
				this.loadFileList();
				break;

			case 2:
				this.heldOnRename = false;
				break;

			case 1000:
				this.loadFileList();
				break;

			default:
				break;
		}
	}

	final void toggleFolder(int pos)
	{
		FileItem item = (FileItem) this.fileItems.get(pos);

		int nextPos = pos + 1;

		// 가상 폴더 항목이면 하위 항목을 목록에 넣거나 뺀다.
		if (item.isVirtual())
		{
			String path = item.getVirtualPath();

			if (item.isExpanded())
			{
				item.setExpanded(false);
				this.fileItems.addAll(nextPos, item.getChildren());
			}
			else
			{
				item.setExpanded(true);

				// j-- after each removal keeps the scan at nextPos. For example, with the folder
				// at 4 and children at 5, 6 and 7, row 5 is removed three times, and the loop
				// stops at the row that used to be at 8.
				for (int j = nextPos; j < this.fileItems.size() && path.equals(((FileItem) this.fileItems.get(j)).getVirtualPath()); j++)
					this.fileItems.remove(j--);
			}
		}

		this.fileItemsAdapter.notifyDataSetChanged();
	}

	public void setChoiceModeValue(int mode)
	{
		this.listView.setChoiceMode(mode);
	}

	/**
	 * 화면의 progress circle 이 보이는지 알려준다.
	 */
	final boolean isProgressVisible()
	{
		return this.progCircle.getVisibility() == View.VISIBLE;
	}

	final void cutAllItems()
	{
		// Replaces rather than appends, so only the current selection is pasted.
		this.cutList.clear();
		this.cutList.addAll(this.recentList);
		this.isCut = true;
	}

	final void copyAllItems()
	{
		this.copyList.clear();
		this.copyList.addAll(this.recentList);
		this.isCut = false;
	}

	private void loadFileList()
	{
		// Cancels any running load so an older result cannot overwrite a newer one. A new task is
		// created each time because an AsyncTask can execute only once.
		if (this.loadFilesTask != null)
			this.loadFilesTask.cancel(true);

		this.loadFilesTask = new RecentLoadTask(this);
		this.loadFilesTask.execute(new Void[0]);
	}	

	@Override
	public void onResult(int nRequest, File targetFile, boolean isSuccess)
	{
		switch (nRequest)
		{
			case 2:
				if (isSuccess)
				{
					// On success, opens the file's parent folder, remembers its full path, and
					// starts a media scan.
					this.launchMainViewWithPath(2, targetFile.getParent());
					lastOpenedItemName = targetFile.getAbsolutePath();

					new RecentMediaScanner(this);
				}
				break;

			case 3:
				// Request 3 opens the target path itself rather than its parent.
				this.launchMainViewWithPath(3, targetFile.getAbsolutePath());
				break;

			default:
				this.loadFileList();
				break;
		}
	}
	
	public void loadThumb(ImageView imageView, FileItem childItem, int position)
	{			
		String extName = childItem.getExtension();
		File file = childItem.getFile();

		// The extension icon is set first, so a recycled row never keeps an old thumbnail while a
		// new one loads.
		imageView.setImageBitmap(global.getFileIcon(extName));

		if ((extName.equalsIgnoreCase("png")
				|| extName.equalsIgnoreCase("jpg")
				|| extName.equalsIgnoreCase("jpeg")
				|| extName.equalsIgnoreCase("gif")
				|| extName.equalsIgnoreCase("bmp")
				|| extName.equalsIgnoreCase("dhf"))
			&& file != null && file.length() != 0)
		{
			String cacheKey = FileUtils.buildCacheKey(childItem);
			Bitmap resizeImage = this.global.getSearchSession().getFromMemory(cacheKey);

			if (resizeImage == null)
			{
				// On a cache miss the worker gets the row position, so the result posted to
				// uiHandler can be matched to its row.
				new FileItemWorker(global, childItem, this.uiHandler, position).execute();
			}
			else
			{
				imageView.setImageBitmap(resizeImage);
			}
		}
	}
	
	public Global getAppGlobal()
	{	
		return this.global;
	}

	View.OnKeyListener listviewKeyListener = new RecentKeyListener(this);

	// listView에 scroll 이 발생했을 경우 호출된다
	AbsListView.OnScrollListener listScrollListener = new RecentScrollListener(this);
}
