/*
 * Drives the main file browser screen: it lists folders of local storage (internal, microSD, OTG)
 * or of a storage on a connected MTP host, in a grid (view mode 0) or a list (view mode 1), and it
 * also shows search results and media collections. navigateTo starts a LoadFilesTask for a folder
 * or collection, setSearchResults fills searchFiles, and changeMode points both adapters at one of
 * these lists as the screen moves between mode 0 (folder or collection listing), 1 (search) and 2
 * (selection). Copy and cut fill pasteItems, showStorageChooser picks a destination, and
 * pasteItems hands the job to FileTransferThread, the MTP worker thread, an async task or
 * uiHandler; the two threads both report through pasteCallback. currentMode and previousMode are
 * static, so every instance of this screen shares them. onCreate must build the lists, adapters,
 * MTP host and storage chooser before the action bar, views and intent handling that use them.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.dialog.OnSortingSelectedListener;
import com.almero.filemanager.dialog.SortingLayoutHelper;
import com.almero.filemanager.dialog.SortingOptionsDialog;
import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.view.SearchViewController;
import com.almero.filemanager.share.ShareHelper;
import com.almero.filemanager.view.CustomCheckBox;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.ScrollTextView;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;
import com.almero.filemanager.view.adapter.ItemSummaryLoader;
import com.almero.filemanager.view.adapter.OnItemCheckedListener;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;
import com.almero.filemanager.view.adapter.StorageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainView extends BaseFileActivity implements NfcAdapter.CreateBeamUrisCallback, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, ArchiveResultListener, OnItemCheckedListener {

    /**
     * Screen mode shared by all instances: 0 lists a folder or collection, 1 shows search results,
     * 2 is selection; -1 until the first changeMode call. changeMode copies the old value into
     * previousMode only when the mode really changes, so previousMode tells which mode selection
     * was entered from.
     */
    public static int currentMode = -1;
    public static int previousMode = -1;
    Spinner storageSpinner;
    private TextView storageLabel;
    private TextView collectionTitle;
    private ImageButton topButton;
    private ImageButton homeButton;
    private ScrollTextView pathView;
    TextView emptyText;
    ImageView emptyImage;
    private View customTitleView;
    /**
     * Entries of the hidden storage spinner, rebuilt by loadStorageNames: mounted local storages,
     * then MTP storage names, then five entries containing "dummy" that buildStorageTargets
     * filters out before offering paste targets.
     */
    ArrayList<String> storageNames;
    /**
     * Paste destinations shown by the storage chooser; buildStorageTargets rebuilds it from
     * storageNames each time the chooser opens, and storageAdapter draws this same list object.
     */
    ArrayList<String> storageTargets;
    /**
     * Items of the folder or collection last shown. The grid adapter is created on this list, and
     * changeMode hands it to both adapters in every mode except search.
     */
    List<FileItem> currentFiles;
    /**
     * Search results. setSearchResults refills this list in place; onSaveInstanceState parks it in
     * the app object and onCreate adds it back after recreation.
     */
    private List<FileItem> searchFiles;
    /**
     * Items checked in selection mode; the copy, cut, favorite, share, shortcut and Beam actions
     * read it. onCreate may replace it with the list carried by the launching intent.
     */
    List<FileItem> selectedItems;
    /**
     * Items waiting to be pasted, filled by copySelection and cutSelection; pasteItems looks only
     * at its first element to choose how the whole set is transferred.
     */
    List<FileItem> pasteItems;
    List<FileItem> archiveItems;
    List<FileItem> scanItems;
    ArrayList<Integer> collectedItems;
    /**
     * Cleared whenever the shown list changes (switchView, setSearchResults) or the clipboard is
     * dropped; other classes reach it through getCachedList.
     */
    List<FileItem> cachedItems;
    /**
     * Items of a pending cut. fillCopyPaths derives copyPaths from them, and removeMovedItems
     * deletes them from their source once the move is done.
     */
    List<FileItem> cutItems;
    /**
     * refreshCurrentFiles scrolls to the first entry of this list after a reload, matching entries
     * of currentFiles by absolute path.
     */
    List<FileItem> focusItems;
    /**
     * Paths of the cut items: the absolute file path for local items, or the current MTP path plus
     * "/" plus the name for MTP objects.
     */
    List<String> copyPaths;
    private ActionBar actionBar;
    Toast noFileToast;
    Menu optionsMenu;
    private MenuItem searchMenuItem;
    FileItem focusedItem;
    private ContentManageHelper operationHandler;
    SearchViewController searchBar;
    int keyDownMode;
    FileItem lastItem;
    ProgressBar pasteProgress;
    TextView pasteCountText;
    TextView pasteNameText;
    ProgressBar zipProgress;
    TextView zipCountText;
    TextView zipNameText;
    /**
     * Same object as app.getMtpHost(); its storage mode, path, depth and root state steer
     * navigation, the path bar and menu choices throughout this class.
     */
    MtpHostBrowser mtpHost;
    FileOpener itemOpener;
    private ItemClickHandler shortcutHandler;
    private SelectorMultiSelectCallback listActionCallback;
    private MultiSelectCallback gridActionCallback;
    Thread overwriteThread;
    FileTransferThread pasteThread;
    FileListPanel fileScanner;
    /**
     * Per-position check state of list rows. Created once in createListAdapter and handed to every
     * list adapter built afterwards, including the one rebuilt on rotation, so checks survive a
     * layout swap.
     */
    SparseBooleanArray checkedStates;
    private NfcAdapter nfcAdapter;
    String selectedName;
    private AlertDialog.Builder storageChooserBuilder;
    AlertDialog activeDialog;
    private StorageListAdapter storageAdapter;
    String pendingPath;
    LoadFilesTask loadTask;
    ProgressDialog progressDialog;
    /**
     * Keys of the MTP host storage map as of the last loadStorageNames call; setupActionBar uses
     * it to tell whether any MTP storage exists.
     */
    private Set<String> storageKeys;
    /**
     * Daemon thread that takes MTP paste jobs through its workHandler; initMtp starts it and
     * onDestroy cancels and quits it.
     */
    FileTransferThread2 mtpWorker;
    /**
     * Position in storageNames of the first MTP storage name; in storage mode setupActionBar shows
     * that entry in the label and selects it in the spinner.
     */
    private int selectedStorageIndex;
    /**
     * TaskHandler that receives what pasteItems posts when runOnHandler is set: message 1 for
     * local items going to MTP storage, 2 with a free size, 3 with a Span.
     */
    Handler uiHandler;
    AlertDialog goToDownloadDialog;
    /**
     * Storage id and device key of the MTP storage that was current when items were copied or cut
     * in storage mode.
     */
    public int mtpParentId;
    public String mtpParentPath;
    /**
     * Collection shown, set from the launching intent by handleGotoCollection: 0 plain folders, 1
     * images, 2 movies, 3 music, 4 documents, 5 apk, 7 search, 8 the dhf type.
     */
    public int collection = 0;
    /**
     * True while a collection screen has opened a real folder (via onResult or
     * setSelectionMode(true)); navigateTo then shows the folder header and runs the command
     * instead of reloading the collection.
     */
    public boolean inCollectionFolder = false;
    /**
     * Current and last applied orientation; onConfigurationChanged rebuilds the list adapter only
     * when the two differ, then brings them back in step.
     */
    private int orientation = 0;
    private int lastOrientation = 0;
    /**
     * Set when a back press should leave the screen rather than go up a folder. handleBack and
     * setSelectionMode set it, onKeyDown, onKeyUp and onNavigateUp read it, and dispatchTouchEvent
     * clears it on every touch.
     */
    private boolean pendingBack = false;
    private AlertDialog optionsDialog = null;
    DialogHandler storageListener = new DialogHandler(this);
    private ResultHandler fileListener = new ResultHandler(this);
    RelativeLayout progressCircle = null;
    boolean refreshRequested = false;
    /**
     * When true, the changeMode call in onResume reloads the listing instead of only redrawing it;
     * onActivityResult sets it, changeMode and onCreate clear it.
     */
    boolean needsRefresh = false;
    int firstVisiblePosition = 0;
    /**
     * Clipboard state, saved by saveState: whether items wait to be pasted, whether they were
     * picked from search results (previousMode 1), and whether the job is a cut rather than a
     * copy.
     */
    boolean hasClipboard = false;
    boolean clipboardFromSearch = false;
    boolean clipboardIsCut = false;
    private boolean fromFavorites = false;
    private boolean hasGotoTarget = false;
    boolean skipOverwriteAsk = false;
    /**
     * While true, onItemClick ignores taps; onActivityResult clears it for request codes 2 and 4.
     */
    boolean ignoreItemClick = false;
    boolean gridTouchBlocked = false;
    private BroadcastReceiver storageReceiver = new MediaMountReceiver(this);
    private View.OnClickListener gotoStorageClick = new EditModeClickListener(this);
    private AdapterView.OnItemSelectedListener storageSelectedListener = new StorageSpinnerListener2(this);
    private View.OnKeyListener listKeyListener = new SelectionKeyListener(this);
    private OnSortingSelectedListener sortListener = new SortPickerListener(this);
    private FileSelectListener mediaListener = new FileItemSelectListener(this);
    private MainHandler pasteCallback = new MainHandler(this);
    /**
     * Totals of the current paste, computed when a paste dialog is built: bytes summed over the
     * items and the file count from countTotalFiles.
     */
    long pasteTotalBytes = 0;
    int pasteTotalCount = 0;
    private long cachedSize = 0;
    int cachedCount = 0;
    private boolean mtpHostStarted = false;
    Handler mainHandler = new Handler();
    /**
     * Names of the first and second MTP storages as set by loadStorageNames; goToHome,
     * updatePathView and storage selection compare against them.
     */
    String internalStorageName = new String();
    String secondStorageName = new String();
    BroadcastReceiver usbReceiver = new UsbDetachReceiver2(this);
    /**
     * Guards usbReceiver against a second registration, since onResume runs on each return to the
     * screen while onDestroy is the only place it is unregistered.
     */
    private boolean usbReceiverRegistered = false;
    boolean pendingPaste = false;
    /**
     * Chooses how pasteItems starts MTP-related work: true shows waitDialog and posts a message to
     * uiHandler, false builds a dialog, worker message or async task directly.
     */
    boolean runOnHandler = false;
    ProgressDialog waitDialog = null;

    /**
     * Rebuilds storageTargets from storageNames minus every entry containing "dummy", then adjusts
     * it for an attached MTP device and may append a "current folder" entry. Example: internal and
     * microSD mounted and no device, in a plain folder below the MTP host root, gives internal,
     * microSD and current folder.
     */
    final void buildStorageTargets() {
        storageTargets.clear();
        for (int i = 0; i < storageNames.size(); i++) {
            String target = storageNames.get(i);
            if (!target.contains("dummy")) {
                storageTargets.add(target);
            }
        }
        // With a device attached, the current storage's description and every MTP storage name are
        // removed, so the chooser offers only local destinations.
        if (mtpHost.isMtpDeviceAttached()) {
            storageTargets.remove(mtpHost.getCurrentStorage().getDeviceDescription());
            Iterator<String> itr = mtpHost.reloadStorageMap().keySet().iterator();
            while (itr.hasNext()) {
                String name = itr.next();
                storageTargets.remove(name);
            }
            // Here the extra entry needs the browse to be outside storage mode and outside any
            // search, recent, favorite path or collection. The size test runs before adding, so a
            // single remaining target never gets the extra entry.
            if (!mtpHost.isStorageMode() && !app.getSearchEngine().isSearchPath() && !app.getSearchEngine().isRecentPath() && !app.getSearchEngine().isFavoritePath() && collection == 0 && storageTargets.size() > 1) {
                String current = getResources().getString(R.string.current_folder);
                storageTargets.add(current);
            }
        } else {
            // Without a device the same entry instead requires that the MTP host is not at its
            // root.
            if (!app.getSearchEngine().isSearchPath() && !app.getSearchEngine().isRecentPath() && !app.getSearchEngine().isFavoritePath() && !app.getMtpHost().isRoot() && collection == 0 && storageTargets.size() > 1) {
                String current = getResources().getString(R.string.current_folder);
                storageTargets.add(current);
            }
        }
    }

    /**
     * True while the progress circle layout is visible; onClick, onKeyDown, onTouch, updateMenu
     * and onCreateOptionsMenu use it to block input and hide menu items during long work.
     */
    final boolean isProgressShowing() {
        if ((progressCircle != null) && (progressCircle.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites the path bar and storage label for the current location; in search mode (1) it does
     * nothing. A path under the external, internal or OTG root gets that root replaced by the
     * formatted label string, and the roots are tested in that order, so the first matching prefix
     * wins. MTP paths that start with a storage name are shown unchanged with that name as label.
     */
    final void updatePathView() {
        if (currentMode != 1) {
            String current = new String();
            // In storage mode the path is the device's, which starts with its storage name.
            String label = mtpHost.isStorageMode() ? mtpHost.getPath() : app.getSearchEngine().getCurrentPath();
            String newString;
            // Example: with external root /storage/sd and path /storage/sd/DCIM, replaceText swaps
            // /storage/sd for external_pathform formatted with that root, and the label reads the
            // microSD string.
            if (label.startsWith(app.getSearchEngine().getExternalRoot())) {
                newString = String.format(getString(R.string.external_pathform), app.getSearchEngine().getExternalRoot());
                current = replaceText(label, app.getSearchEngine().getExternalRoot(), newString);
                storageLabel.setText(getString(R.string.microsd));
            } else if (label.startsWith(app.getSearchEngine().getInternalRoot())) {
                newString = String.format(getString(R.string.internal_pathform), app.getSearchEngine().getInternalRoot());
                current = replaceText(label, app.getSearchEngine().getInternalRoot(), newString);
                storageLabel.setText(getString(R.string.internal_memory));
            } else if (label.startsWith(app.getSearchEngine().getOtgRoot())) {
                newString = String.format(getString(R.string.otg_pathform), app.getSearchEngine().getOtgRoot());
                current = replaceText(label, app.getSearchEngine().getOtgRoot(), newString);
                storageLabel.setText(getString(R.string.otg_storage));
            } else if (label.startsWith(internalStorageName)) {
                current = label;
                storageLabel.setText(internalStorageName);
            } else if (label.startsWith(secondStorageName)) {
                current = label;
                storageLabel.setText(secondStorageName);
            }
            if (app.getSearchEngine().isSearchPath() || app.getSearchEngine().isRecentPath() || app.getSearchEngine().isFavoritePath()) {
                pathView.setText(current);
            } else {
                // Show the last path segment in bold
                SpannableStringBuilder spanned = new SpannableStringBuilder(current);
                // lastIndexOf gives -1 when there is no slash, so the span then starts at 0 and
                // the whole text turns bold. Example: "Internal/Music" makes only "Music" bold.
                spanned.setSpan(new StyleSpan(Typeface.BOLD), current.lastIndexOf("/") + 1, current.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pathView.setText(spanned);
            }
            // && binds tighter than ||, so depth 1 counts only in storage mode; at that depth, or
            // on any search, recent or favorite path, the top button is disabled and the home
            // button removed.
            if (app.getSearchEngine().isSearchPath() || app.getSearchEngine().isRecentPath() || app.getSearchEngine().isFavoritePath() || mtpHost.isStorageMode() && mtpHost.getDepth() == 1) {
                topButton.setEnabled(false);
                homeButton.setVisibility(View.GONE);
            } else {
                topButton.setEnabled(true);
                homeButton.setEnabled(true);
                homeButton.setVisibility(View.VISIBLE);
            }
            // Resetting first makes the scroll start from the beginning of the new text.
            pathView.resetScroll();
            pathView.startScroll();
        }
    }

    /**
     * Called from onResume. If the current path lies on the microSD or OTG storage and that
     * storage is no longer mounted, it dismisses the operation dialogs, ends any action mode of
     * the active view, and selects spinner entry 0, which goes through storageSelectedListener. In
     * search mode the search action view is collapsed as well.
     */
    final void handleStorageUnmount() {
        String otgPath = null;
        String extState = Environment.get2ndExternalStorageState();
        String extRoot = Environment.get2ndExternalStorageDirectory().getPath();
        String otgState = null;
        // otgPath stays null when OTG is disabled; the OTG branch tests isStorageEnabled(0) first,
        // so the null is never read.
        if (Global.isStorageEnabled(0)) {
            otgState = Environment.getOTGStorageState();
            otgPath = Environment.getOTGStorageDirectory().getPath();
        }
        String rootPath = app.getSearchEngine().getCurrentPath();

        final int viewMode = getViewMode();

        // The length test runs first so substring cannot run past the end of a path shorter than
        // the root.
        if ((rootPath.length() >= extRoot.length()) && rootPath.substring(0, extRoot.length()).equals(extRoot)) {
            if (!Environment.MEDIA_MOUNTED.equals(extState)) {
                operationHandler.dismissDialogs();
                if (currentMode == 0) {
                    storageSpinner.setSelection(0);
                } else if (currentMode == 1) {
                    // The view mode picks which action-mode callback to finish: 0 the grid's, 1
                    // the list's.
                    if (viewMode == 0) {
                        gridActionCallback.finishMode();
                    } else if (viewMode == 1) {
                        listActionCallback.finishMode();
                    }
                    optionsMenu.findItem(2).collapseActionView();
                    storageSpinner.setSelection(0);
                } else if (currentMode == 2) {
                    if (viewMode == 0) {
                        gridActionCallback.finishMode();
                    } else if (viewMode == 1) {
                        listActionCallback.finishMode();
                    }
                    storageSpinner.setSelection(0);
                }
            }
        } else if (Global.isStorageEnabled(0)
                && (rootPath.length() >= otgPath.length())
                && rootPath.substring(0, otgPath.length()).equals(otgPath)) {
            if (!Environment.MEDIA_MOUNTED.equals(otgState)) {
                operationHandler.dismissDialogs();
                if (currentMode == 0) {
                    storageSpinner.setSelection(0);
                } else if (currentMode == 1) {
                    if (viewMode == 0) {
                        gridActionCallback.finishMode();
                    } else if (viewMode == 1) {
                        listActionCallback.finishMode();
                    }
                    optionsMenu.findItem(2).collapseActionView();
                    storageSpinner.setSelection(0);
                } else if (currentMode == 2) {
                    if (viewMode == 0) {
                        gridActionCallback.finishMode();
                    } else if (viewMode == 1) {
                        listActionCallback.finishMode();
                    }
                    storageSpinner.setSelection(0);
                }
            }
        }
    }

    /**
     * Packs modes, collection and clipboard flags into the Bundle that onSaveInstanceState stores
     * under "save" and onCreate reads back; in search mode it also records the search bar's
     * selected filter menu.
     */
    private Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt("currentmode", currentMode);
        bundle.putInt("collection", collection);
        bundle.putInt("previousmode", previousMode);
        bundle.putBoolean("existpaste", hasClipboard);
        bundle.putBoolean("existpastesearch", clipboardFromSearch);
        bundle.putBoolean("cut", clipboardIsCut);
        if (currentMode == 1) {
            bundle.putInt("KEY_MENU_ID", searchBar.getSelectedMenuId());
        }
        return bundle;
    }

    final void showPasteSameItemError() {
        new AlertDialog.Builder(this).setTitle(R.string.paste_error)
                .setMessage(R.string.cannot_paste_sameitem)
                .setPositiveButton(R.string.ok, new BlankClickListener(this)).show();
    }

    /**
     * Offers icon view at index 0 and list view at index 1, with the current view mode checked;
     * the indexes equal the view mode values, so the chosen index is the new mode.
     */
    private void showViewOptions() {
        String[] modes = new String[]{getString(R.string.icon_view), getString(R.string.list_view)};
        new AlertDialog.Builder(this).setTitle(R.string.view_options).setSingleChoiceItems(modes, getViewMode(), new SortOrderClickListener(this)).show();
    }

    /**
     * Builds, without showing, the progress dialog for a local paste. It counts files with
     * countTotalFiles and sums bytes as search-engine folder sizes plus plain file lengths; for
     * example a 2 MB file and a folder sized at 5 MB give 7 MB. It reassigns pasteProgress,
     * pasteCountText and pasteNameText to the new dialog's views, so these fields always reach the
     * latest paste dialog.
     */
    private AlertDialog createPasteDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.paste_dlg, (ViewGroup) findViewById(R.id.root_paste));
        pasteProgress = (ProgressBar) layout.findViewById(R.id.progress_paste_dlg);
        pasteCountText = (TextView) layout.findViewById(R.id.msg_count_paste_dlg);
        pasteNameText = (TextView) layout.findViewById(R.id.name_paste_dlg);
        pasteTotalCount = countTotalFiles(pasteItems);
        pasteTotalBytes = 0;
        pasteProgress.setProgress(0);
        for (FileItem item : pasteItems) {
            if (item.isDirectory()) {
                pasteTotalBytes += app.getSearchEngine().getFolderSize(item.getFile().getAbsolutePath());
            } else if (item.getFile().isFile()) {
                pasteTotalBytes += item.getFile().length();
            }
        }
        // Starts the counter at "0/N", e.g. "0/12" for twelve files.
        pasteCountText.setText(String.format("%d/%d", Integer.valueOf(0), Integer.valueOf(pasteTotalCount)));
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.paste).setView(layout)
                .setCancelable(true).setNegativeButton(R.string.cancel, new ClearSelectionClickListener(this)).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnDismissListener(new ClearSelectionDismissListener(this));
        return alert;
    }

    /**
     * Same layout and counters as createPasteDialog, but each item's byte size comes from
     * mtpHost.getTotalSize, so it measures items through the MTP host; cancel and dismiss use
     * their own listeners.
     */
    final AlertDialog createCopyDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.paste_dlg, (ViewGroup) findViewById(R.id.root_paste));
        pasteProgress = (ProgressBar) layout.findViewById(R.id.progress_paste_dlg);
        pasteCountText = (TextView) layout.findViewById(R.id.msg_count_paste_dlg);
        pasteNameText = (TextView) layout.findViewById(R.id.name_paste_dlg);
        pasteTotalCount = countTotalFiles(pasteItems);
        pasteTotalBytes = 0;
        pasteProgress.setProgress(0);
        for (FileItem item : pasteItems) {
            pasteTotalBytes += mtpHost.getTotalSize(item);
        }
        pasteCountText.setText(String.format("%d/%d", Integer.valueOf(0), Integer.valueOf(pasteTotalCount)));
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.paste).setView(layout)
                .setNegativeButton(R.string.cancel, new CopyCancelClickListener(this)).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
        alert.setOnDismissListener(new CopyCancelDismissListener(this));
        return alert;
    }

    /**
     * Variant that pasteItems shows when local files go to MTP storage without runOnHandler: it
     * counts files but leaves pasteTotalBytes at 0.
     */
    final AlertDialog createSimplePasteDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.paste_dlg, (ViewGroup) findViewById(R.id.root_paste));
        pasteProgress = (ProgressBar) layout.findViewById(R.id.progress_paste_dlg);
        pasteCountText = (TextView) layout.findViewById(R.id.msg_count_paste_dlg);
        pasteNameText = (TextView) layout.findViewById(R.id.name_paste_dlg);
        pasteTotalCount = countTotalFiles(pasteItems);
        pasteTotalBytes = 0;
        pasteProgress.setProgress(0);
        pasteCountText.setText(String.format("%d/%d", Integer.valueOf(0), Integer.valueOf(pasteTotalCount)));
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.paste).setView(layout)
                .setNegativeButton(R.string.cancel, new CopyAbortClickListener(this)).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
        alert.setOnDismissListener(new CopyAbortDismissListener(this));
        return alert;
    }

    /**
     * Returns, unshown, a cancelable confirmation whose OK button runs StartScanClickListener and
     * whose cancel button runs IdleClickListener.
     */
    final AlertDialog createLargeFileDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.run_large_file_title).setMessage(R.string.run_large_file_msg)
                .setPositiveButton(R.string.ok, new StartScanClickListener(this))
                .setCancelable(true).setNegativeButton(R.string.cancel, new IdleClickListener(this)).create();
    }

    /**
     * Jumps to the top folder, command 15 in storage mode or 6 locally, unless the view is a
     * search, recent or favorite path or already at the MTP host root; the grid is scrolled to its
     * first item in every case.
     */
    private void goToTopFolder() {
        if (!app.getSearchEngine().isSearchPath() && !app.getSearchEngine().isRecentPath() && !app.getSearchEngine().isFavoritePath()) {
            if (!mtpHost.isRoot()) {
                if (mtpHost.isStorageMode()) {
                    navigateTo(15, null);
                } else {
                    navigateTo(6, null);
                }
            }
        }
        gridView.setSelection(0);
    }

    /**
     * In storage mode the storage label decides between the first (12) and second (13) MTP
     * storage, and a label matching neither does nothing. Locally the current path is tested with
     * contains for the external, internal, then OTG root, and the first match picks command 1, 0
     * or 2.
     */
    private void goToHome() {
        final String currentPath = app.getSearchEngine().getCurrentPath();
        String storageName = null;
        if (mtpHost.isStorageMode()) {
            storageName = storageLabel.getText().toString();
            if (storageName.equals(internalStorageName)) {
                navigateTo(12, null);
            } else if (storageName.equals(secondStorageName)) {
                navigateTo(13, null);
            }
            return;
        }
        if (currentPath.contains(app.getSearchEngine().getExternalRoot())) {
            navigateTo(1, null);
        } else if (currentPath.contains(app.getSearchEngine().getInternalRoot())) {
            navigateTo(0, null);
        } else if (Global.isStorageEnabled(0)) {
            if (currentPath.contains(app.getSearchEngine().getOtgRoot())) {
                navigateTo(2, null);
            }
        }
    }

    /**
     * Appends the absolute path of every selected item to the stored favorites, sets each item's
     * selected flag (the flag countSelectedFavorites counts), saves the list and toasts the count.
     * Nothing happens with an empty selection.
     */
    private void addFavorites() {
        int count = 0;
        if (selectedItems.size() > 0) {
            ArrayList<String> favList = app.getAppSettings().getFavoritePaths();
            Iterator<FileItem> itr = selectedItems.iterator();
            while (itr.hasNext()) {
                FileItem item = itr.next();
                item.setSelected(true);
                favList.add(item.getFile().getAbsolutePath());
                count++;
            }
            app.getAppSettings().setFavorites(favList);
            Toast.makeText(this, String.format(getString(R.string.n_folder_favorites), Integer.valueOf(count)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse of addFavorites: clears each flag and removes one occurrence of each path. The toast
     * counts every selected item, including any whose path was not in the list.
     */
    private void removeFavorites() {
        int count = 0;
        if (selectedItems.size() > 0) {
            ArrayList<String> favList = app.getAppSettings().getFavoritePaths();
            Iterator<FileItem> itr = selectedItems.iterator();
            while (itr.hasNext()) {
                FileItem item = itr.next();
                item.setSelected(false);
                favList.remove(item.getFile().getAbsolutePath());
                count++;
            }
            app.getAppSettings().setFavorites(favList);
            Toast.makeText(this, String.format(getString(R.string.n_deleted_favorites), Integer.valueOf(count)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Snapshots selectedItems into pasteItems. Selection entered from search leaves previousMode
     * at 1, and that marks the clipboard as coming from search. In storage mode it also records
     * the source storage id and device key.
     */
    private void copySelection() {
        pasteItems.clear();
        pasteItems.addAll(selectedItems);
        if (previousMode == 1) {
            clipboardFromSearch = true;
        } else {
            clipboardFromSearch = false;
        }
        if (mtpHost.isStorageMode()) {
            mtpParentId = mtpHost.getStorageId();
            mtpParentPath = mtpHost.getDeviceKey();
        }
    }

    /**
     * Starts pasting pasteItems into the current location. The first item alone chooses the route
     * for all of them: a local file goes through the free-space check and then an MTP job or
     * FileTransferThread; an MTP object goes to CopyToDeviceTask or CapacityCheckTask, or to
     * uiHandler when runOnHandler is set. hasClipboard is cleared at the end, also when pasteItems
     * is empty, but the early returns skip that and keep the clipboard for another try.
     */
    private void pasteItems() {
        if (pasteItems.size() > 0) {
            long free = 0;

            // free is the space at the destination: the current MTP storage's in storage mode,
            // else that of the local root the path contains; any other path leaves 0, which the 10
            // MB test below then refuses.
            if (mtpHost.isStorageMode()) {
                free = mtpHost.getCurrentStorage().getFreeSpace();
            } else {
                if (app.getSearchEngine().getCurrentPath().contains(app.getSearchEngine().getInternalRoot())) {
                    free = CapacityView.getInternalFreeSize();
                } else if (app.getSearchEngine().getCurrentPath().contains(app.getSearchEngine().getExternalRoot())) {
                    free = CapacityView.getExternalFreeSize();
                } else if (Global.isStorageEnabled(0)
                        && app.getSearchEngine().getCurrentPath().contains(app.getSearchEngine().getOtgRoot())) {
                    free = CapacityView.getOtgFreeSize();
                }
            }

            listAdapter.stopSummaryLoading();
            gridAdapter.stopSummaryLoading();
            long pasteSize = 0;
            FileItem queueItem;
            FileItem queueItem2 = pasteItems.get(0);
            boolean copyToSelf = false;
            if (queueItem2.getFile() != null) {
                for (int i = 0; i < pasteItems.size(); i++) {
                    queueItem = pasteItems.get(i);
                    if (queueItem.isRegularFile()) {
                        pasteSize += queueItem.getSize();
                    } else if (queueItem.isDirectory()) {
                        pasteSize += app.getSearchEngine().getFolderSize(queueItem.getFile().getAbsolutePath());
                    }
                    // Copying into one's own folder is only checked for local destinations; in
                    // storage mode copyToSelf stays false.
                    if (!mtpHost.isStorageMode()) {
                        // A whole-segment prefix test. It is true when the destination path is the
                        // source path or lies below it, as when pasting a folder into itself or into a folder below
                        // it (source /sdcard/a, destination /sdcard/a/b). It is only acted on for
                        // a cut, below.
                        if (((app.getSearchEngine().getCurrentPath() + "/").startsWith(queueItem.getFile().getAbsolutePath() + "/"))) {
                            copyToSelf = true;
                        }
                    }
                }
                // At least 10 MB must stay free after pasting
                if ((free < 10485760L) || (free - pasteSize < 10485760L)) {
                    Toast.makeText(this, R.string.memory_not_sufficient, Toast.LENGTH_LONG).show();
                    return;
                } else if (mtpHost.isStorageMode()) {
                    // When checkFileSizes fails, the over_4g_size message shows and nothing
                    // starts, with the clipboard kept.
                    if (!app.checkFileSizes(pasteItems)) {
                        Toast.makeText(this, R.string.over_4g_size, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // With runOnHandler a wait spinner shows and uiHandler gets message 1;
                        // otherwise the simple paste dialog shows and the MTP worker gets message
                        // 1 carrying pasteItems.
                        if (runOnHandler) {
                            waitDialog = ProgressDialog.show(this, "",
                                    getString(R.string.waiting), true);
                            uiHandler.sendEmptyMessage(1);
                        } else {
                            activeDialog = createSimplePasteDialog();
                            activeDialog.show();
                            Message m = new Message();
                            m.what = 1;
                            m.obj = pasteItems;
                            mtpWorker.workHandler.sendMessage(m);
                        }
                    }
                } else {
                    // A cut into its own folder or below is refused; a copy with the same paths
                    // goes ahead.
                    if (copyToSelf && clipboardIsCut) {
                        Toast.makeText(this, R.string.cannot_paste_sameitem, Toast.LENGTH_LONG).show();
                        return;
                    }
                    activeDialog = createPasteDialog();
                    activeDialog.show();
                    pasteThread = new FileTransferThread(this, pasteItems, pasteCallback);
                    pasteThread.start();
                    // clipboardFromSearch is cleared only on this local route.
                    clipboardFromSearch = false;
                }
            } else if (queueItem2.getObjectInfo() != null) {
                // For MTP objects in storage mode both free sizes travel: internal storage space
                // and the current MTP storage's, inside a Span for uiHandler or directly to
                // CopyToDeviceTask.
                if (mtpHost.isStorageMode()) {
                    long localFree = CapacityView.getInternalFreeSize();
                    Span span = new Span(this, localFree, free);
                    if (runOnHandler) {
                        waitDialog = ProgressDialog.show(this, "",
                                getString(R.string.waiting), true);
                        Message m = new Message();
                        m.what = 3;
                        m.obj = span;
                        uiHandler.sendMessage(m);
                    } else {
                        new CopyToDeviceTask(this, localFree, free).execute();
                    }
                } else {
                    // Outside storage mode only the destination's local free space travels, as
                    // message 2 or to CapacityCheckTask.
                    if (runOnHandler) {
                        waitDialog = ProgressDialog.show(this, "",
                                getString(R.string.waiting), true);
                        Message m = new Message();
                        m.what = 2;
                        m.obj = free;
                        uiHandler.sendMessage(m);
                    } else {
                        new CapacityCheckTask(this, free).execute();
                    }
                }
            }
        }
        hasClipboard = false;
    }

    /**
     * Drops a pending copy or cut: empties cutItems, copyPaths and cachedItems, toasts which kind
     * was cancelled if one was pending, then redraws the views and the menu. pasteItems is left as
     * it is; the next copy or cut clears it.
     */
    private void clearClipboard() {
        clipboardFromSearch = false;
        if (cutItems != null) {
            cutItems.clear();
        }
        if (copyPaths != null) {
            copyPaths.clear();
        }
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (hasClipboard) {
            if (clipboardIsCut) {
                clipboardIsCut = false;
                Toast.makeText(this, R.string.cut_canceld, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.copy_canceld, Toast.LENGTH_SHORT).show();
            }
        }
        hasClipboard = false;
        notifyAdapters();
        updateMenu(optionsMenu);
    }

    /**
     * Like copySelection, but flags the clipboard as a cut, puts the selection into both
     * pasteItems and cutItems, and fills copyPaths from cutItems.
     */
    private void cutSelection() {
        if (previousMode == 1) {
            clipboardFromSearch = true;
        } else {
            clipboardFromSearch = false;
        }
        clipboardIsCut = true;
        pasteItems.clear();
        cutItems.clear();
        Iterator<FileItem> itr = selectedItems.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            pasteItems.add(item);
            cutItems.add(item);
        }
        fillCopyPaths(cutItems);
        if (mtpHost.isStorageMode()) {
            mtpParentId = mtpHost.getStorageId();
            mtpParentPath = mtpHost.getDeviceKey();
        }
    }

    /**
     * Deletes the sources of a finished move. The first cut item decides the kind: MTP objects go
     * to mtpHost.deleteItems in one call; local items are deleted one by one through the search
     * engine, and each deleteFile that returns 0 also drops the equal entry from the shown list.
     */
    final void removeMovedItems() {
        if (cutItems.size() > 0) {
            FileItem sample = cutItems.get(0);
            if (sample.getObjectInfo() != null) {
                mtpHost.deleteItems(cutItems);
            } else {
                Iterator<FileItem> itr = cutItems.iterator();
                while (itr.hasNext()) {
                    FileItem item = itr.next();

                    int result = app.getSearchEngine().deleteFile(item.getFile().getAbsolutePath());
                    if (result == 0) {
                        Iterator<FileItem> refresh = getCurrentList().iterator();
                        while (refresh.hasNext()) {
                            FileItem rfItem = refresh.next();
                            if (rfItem.equals(item)) {
                                getCurrentList().remove(rfItem);
                                // Breaking right after remove matters: calling next() on this
                                // iterator after the list changed would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the adapter of the active view mode is told to redraw.
     */
    final void notifyAdapters() {
        if (getViewMode() == 1) {
            listAdapter.notifyDataSetChanged();
        } else if (getViewMode() == 0) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unmarks focusedItem, redraws the active view and forgets the item; a focused item that is
     * not marked stays in the field.
     */
    final void clearFocusedItem() {
        if (focusedItem != null) {
            if (focusedItem.isMarked()) {
                focusedItem.setMarked(false);
                if (getViewMode() == 0) {
                    gridAdapter.notifyDataSetChanged();
                } else if (getViewMode() == 1) {
                    listAdapter.notifyDataSetChanged();
                }
                focusedItem = null;
            }
        }
    }

    /**
     * Removes the search view from the search menu item; before the menu exists searchMenuItem is
     * null and nothing happens.
     */
    final void hideSearchActionView() {
        if (searchMenuItem != null)
            searchMenuItem.setActionView(null);
    }

    final void showSearchActionView() {
        if (searchMenuItem != null) {
            searchMenuItem.setActionView(searchBar.getSearchView());
        }
    }

    /**
     * List the views show: search results in search mode and in selection entered from search
     * (previousMode 1), otherwise currentFiles. Example: currentMode 2 with previousMode 0 gives
     * currentFiles; onItemClick and onSaveInstanceState index into this list.
     */
    final List<FileItem> getCurrentList() {
        List<FileItem> targetList;
        if (currentMode == 1) {
            targetList = searchFiles;
        } else if (currentMode == 2) {
            if (previousMode == 1) {
                targetList = searchFiles;
            } else {
                targetList = currentFiles;
            }
        } else {
            targetList = currentFiles;
        }
        return targetList;
    }

    final void saveFirstVisiblePosition() {
        if (getViewMode() == 0) {
            firstVisiblePosition = gridView.getFirstVisiblePosition();
        } else if (getViewMode() == 1) {
            firstVisiblePosition = listView.getFirstVisiblePosition();
        }
    }

    /**
     * Builds, unshown, the prompt for a name clash during a transfer and keeps t in
     * overwriteThread. The "apply to all" checkbox only appears when two or more items are being
     * pasted. skipOverwriteAsk is reset on each call, and the OK, cancel and dismiss listeners all
     * receive the checkbox.
     */
    AlertDialog createOverwriteDialog(Thread t, String name) {
        overwriteThread = t;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.overwrite_error_dlg, (ViewGroup) findViewById(R.id.root_error_dlg));
        TextView errorMessage = (TextView) layout.findViewById(R.id.msg_error_dlg);
        errorMessage.setText(getString(R.string.mtp_same_filename, name));
        CheckBox cb = (CheckBox) layout.findViewById(R.id.checkbox_error_dlg);
        cb.setVisibility(View.VISIBLE);
        if (pasteItems.size() < 2) {
            cb.setVisibility(View.GONE);
        }
        skipOverwriteAsk = false;
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.check_name).setView(layout)
                .setPositiveButton(R.string.ok, new CheckBoxClickListener(this, cb)).setCancelable(true).
                        setNegativeButton(R.string.cancel, new CheckBoxSelectClickListener(this, cb)).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnDismissListener(new CheckBoxDismissListener(this, cb));
        return alert;
    }

    /**
     * Replaces every occurrence of from in src with to, left to right without overlap. Example:
     * src "/mnt/sd/a", from "/mnt/sd", to "SD" finds index 0, appends "SD", sets offset 7, finds
     * no more and appends "/a", giving "SD/a".
     */
    private String replaceText(String src, String from, String to) {
        int offset = 0;
        StringBuffer buffer = new StringBuffer();
        while (true) {
            int index = src.indexOf(from, offset);
            if (index < 0) {
                break;
            }
            buffer.append(src.substring(offset, index));
            buffer.append(to);
            offset = index + from.length();
        }
        // offset 0 here means there was no match, so src is returned unchanged; when the last
        // match ends the string, nothing more is appended.
        if (offset == 0) {
            buffer.append(src);
        } else if (offset < src.length()) {
            buffer.append(src.substring(offset));
        }
        return buffer.toString();
    }

    /**
     * Returns an unmodifiable list of the non-hidden plain files directly inside path; folders and
     * hidden entries are skipped, and a missing or unreadable folder gives an empty list.
     * createBeamUris uses it to beam a folder's contents.
     */
    private static List<FileItem> listVisibleFiles(String path) {
        File srcDir = new File(path);
        List<FileItem> files = new ArrayList<FileItem>();
        if (srcDir.exists() && srcDir.canRead()) {
            if (srcDir.listFiles() != null) {
                for (File file : srcDir.listFiles()) {
                    if (!file.isHidden()) {
                        FileItem item = new FileItem(file);
                        if (!file.isDirectory()) {
                            files.add(item);
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableList(files);
    }

    void showAlert(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new EmptyClickListener(this)).show();
    }

    /**
     * Installs the custom action bar view: a clickable storage label in front of an invisible
     * storage spinner. Selections set on the spinner in code still reach storageSelectedListener.
     * The up arrow shows only when the screen was opened neither with a goto target nor by MTP
     * start. loadStorageNames runs before the spinner adapter is built, since that adapter shows
     * storageNames.
     */
    private void setupActionBar(Intent i) {
        actionBar = getActionBar();
        String path = i.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH");
        if ((path != null) && (path.length() > 0)) {
            hasGotoTarget = true;
        } else {
            hasGotoTarget = false;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        if (!hasGotoTarget && !mtpHostStarted) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadStorageNames(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.multimode_title_layout,
                (ViewGroup) findViewById(R.id.root_multimode));

        storageLabel = (TextView) customNav.findViewById(R.id.dummy_text);
        storageSpinner = (Spinner) customNav.findViewById(R.id.spinner_multimode);
        collectionTitle = (TextView) customNav.findViewById(R.id.collection_title);

        storageLabel.setVisibility(View.VISIBLE);
        storageSpinner.setVisibility(View.INVISIBLE);
        storageLabel.setFocusable(true);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text_layout, storageNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
        storageSpinner.setAdapter(spinnerAdapter);

        // In storage mode with at least one MTP storage, the label starts on the first MTP storage
        // name; otherwise it reads internal memory.
        if (mtpHost.isStorageMode() && !storageKeys.isEmpty()) {
            storageLabel.setText(storageNames.get(selectedStorageIndex));
        } else {
            storageLabel.setText(getString(R.string.internal_memory));
        }

        storageLabel.setOnClickListener(gotoStorageClick);
        storageSpinner.setOnItemSelectedListener(storageSelectedListener);
        actionBar.setCustomView(customNav);

        // Outside storage mode the spinner rests on the "dummy" entry that loadStorageNames(false)
        // appends.
        if (mtpHost.isStorageMode()) {
            storageSpinner.setSelection(selectedStorageIndex);
        } else {
            storageSpinner.setSelection(storageNames.indexOf("dummy"));
        }
    }

    /**
     * Starts the daemon MTP worker, which reports through pasteCallback, and creates uiHandler.
     * Only on a fresh start does the MtpHostStarted intent extra set the host's storage mode and
     * mtpHostStarted; after recreation the host keeps the storage mode it had.
     */
    private void initMtp(Intent i, Bundle savedState) {
        mtpHost = app.getMtpHost();
        mtpWorker = new FileTransferThread2(this, pasteCallback);
        mtpWorker.setDaemon(true);
        mtpWorker.start();
        uiHandler = new TaskHandler(this);
        if (savedState == null) {
            boolean isMtp = getIntent().getBooleanExtra("MtpHostStarted", false);
            if (isMtp) {
                mtpHost.setStorageMode(true);
                mtpHostStarted = true;
            } else {
                mtpHost.setStorageMode(false);
                mtpHostStarted = false;
            }
        }
    }

    /**
     * Share is hidden first. Outside storage mode it is shown when the selection holds no folder,
     * or when it is a single non-hidden folder with at least one plain file directly inside.
     * Example: a folder holding only subfolders keeps share hidden; the same folder with one photo
     * shows it.
     */
    void updateShareVisibility(ActionMode mode) {
        mode.getMenu().findItem(R.id.share).setVisible(false);
        if (!mtpHost.isStorageMode()) {
            if (selectedItems.size() > 0) {
                boolean hasFolder = false;
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i).getFile().isDirectory()) {
                        hasFolder = true;
                        break;
                    }
                }
                if (!hasFolder) {
                    mode.getMenu().findItem(R.id.share).setVisible(true);
                }
            }

            // The checks below only apply to a selection of exactly one visible folder.
            if (selectedItems.size() != 1) {
                return;
            }

            if (!selectedItems.get(0).getFile().isDirectory()) {
                return;
            }

            if (selectedItems.get(0).getFile().isHidden()) {
                return;
            }

            boolean hasFile = false;
            File[] files = selectedItems.get(0).getFile().listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        hasFile = true;
                        break;
                    }
                }
            }
            if (hasFile) {
                mode.getMenu().findItem(R.id.share).setVisible(true);
            }
        }
    }

    /**
     * Rebuilds storageNames: internal memory if mounted, then mounted microSD and OTG (skipped on
     * the sdk addon model), then MTP storage names. Only one or two MTP keys are handled, taken in
     * the set's iteration order; other counts add no MTP names. The first name becomes
     * internalStorageName and selectedStorageIndex points to it. Unless jobToTask is true, five
     * "dummy" entries are appended.
     */
    void loadStorageNames(boolean jobToTask) {
        storageNames.clear();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageNames.add(getString(R.string.internal_memory));
        }
        if (!Build.MODEL.equals("almero_sdk_addon")) {
            String extState = Environment.get2ndExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(extState)) {
                storageNames.add(getString(R.string.microsd));
            }
            if (Global.isStorageEnabled(0)) {
                String otgState = Environment.getOTGStorageState();
                if (Environment.MEDIA_MOUNTED.equals(otgState)) {
                    storageNames.add(getString(R.string.otg_storage));
                }
            }
        }
        String name1;
        String name2;
        if (mtpHost != null) {
            storageKeys = mtpHost.reloadStorageMap().keySet();
            if (storageKeys.size() == 1) {
                name1 = (String) storageKeys.toArray()[0];
                internalStorageName = name1;
                storageNames.add(internalStorageName);
                selectedStorageIndex = storageNames.indexOf(internalStorageName);
                // storageAdapter must exist here, which is why onCreate calls initStorageChooser
                // before setupActionBar.
                storageAdapter.setHostNames(internalStorageName, "");
            } else if (storageKeys.size() == 2) {
                name1 = (String) storageKeys.toArray()[0];
                name2 = (String) storageKeys.toArray()[1];
                internalStorageName = name1;
                secondStorageName = name2;
                storageNames.add(internalStorageName);
                storageNames.add(secondStorageName);
                selectedStorageIndex = storageNames.indexOf(internalStorageName);
                storageAdapter.setHostNames(internalStorageName, secondStorageName);
            }
        }
        if (!jobToTask) {
            storageNames.add("dummy0");
            storageNames.add("dummy1");
            storageNames.add("dummy2");
            storageNames.add("dummy3");
            storageNames.add("dummy");
        }
    }

    /**
     * Runs an action-mode item on selectedItems and returns the result to the action-mode
     * callback. Share, delete, rename, favorites and details return false in the search collection
     * (7). Cut and copy fill the clipboard and open the storage chooser; inside a collection they
     * also call setSelectionMode(true), which marks a real folder as open and reloads. Shortcut
     * passes only items that supportedItems keeps, then empties selectedItems.
     */
    boolean onActionItem(ActionMode mode, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share:
                operationHandler.performAction(3, selectedItems);

                if (collection == 7) {
                    result = false;
                }
                break;
            case R.id.delete:
                operationHandler.performAction(4, selectedItems);

                if (collection == 7) {
                    result = false;
                }
                break;
            case R.id.cut:
                cutSelection();
                showStorageChooser();
                if (collection != 0) {
                    setSelectionMode(true);
                }
                break;
            case R.id.copy:
                copySelection();
                showStorageChooser();
                if (collection != 0) {
                    setSelectionMode(true);
                }
                break;
            case R.id.rename:
                operationHandler.performAction(5, selectedItems);

                if (collection == 7) {
                    result = false;
                }
                break;
            case R.id.zip:
                operationHandler.performAction(6, selectedItems);
                break;
            case R.id.unzip:
                operationHandler.performAction(7, selectedItems);
                break;
            case R.id.favorites:
                // Add or remove is chosen from the item's current title.
                if (item.getTitle().equals(getString(R.string.remove_from_favorites))) {
                    removeFavorites();
                } else {
                    addFavorites();
                }
                if (collection == 7) {
                    result = false;
                }
                break;
            case R.id.shortcut:
                List<FileItem> shortcuts = supportedItems(selectedItems);
                operationHandler.performAction(9, shortcuts);

                Toast.makeText(this, String.format(getString(R.string.n_folder_shortcuts),
                        Integer.valueOf(shortcuts.size())), Toast.LENGTH_SHORT).show();

                shortcuts.clear();
                selectedItems.clear();
                break;
            case R.id.details:
                operationHandler.performAction(0, selectedItems);

                if (collection == 7) {
                    result = false;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shows a dialog titled by resid whose message joins the uninstall and download strings, both
     * formatted with the resid string, above an underlined clickable link handled by
     * OpenAppDetailClickListener; the dialog is kept in goToDownloadDialog.
     */
    void showGoToDownload(int resid) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.goto_download_dlg, (ViewGroup) findViewById(R.id.root_goto_dl));
        TextView msg = (TextView) layout.findViewById(R.id.msg);
        TextView link = (TextView) layout.findViewById(R.id.link);
        String s1 = String.format(getString(R.string.uninstall_app), getString(resid));
        String s2 = String.format(getString(R.string.download_info), getString(resid));
        msg.setText(String.format("%s%s", s1, s2));
        link.setText(getString(R.string.go_to_download));
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setClickable(true);
        link.setOnClickListener(new OpenAppDetailClickListener(this));
        goToDownloadDialog = new AlertDialog.Builder(this).setTitle(resid).setView(layout)
                .setPositiveButton(R.string.ok, new NullClickListener(this)).show();
    }

    /**
     * Maps the intent's collection extra to the collection number, header title, search filter and
     * empty placeholder. The apk and dhf cases also set a file type filter from an extension
     * string. Any other or missing extra gives collection 0 with the empty-folder placeholder. For
     * any collection the title replaces the storage label, and except for search (7) the top path
     * area is hidden.
     */
    private void handleGotoCollection(Intent i) {
        String target = i.getStringExtra("com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST");
        if ("image".equals(target)) {
            collection = 1;
            collectionTitle.setText(R.string.images);
            searchBar.setFilterMenuId(R.id.search_images_menu);
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_photo);
        } else if ("movie".equals(target)) {
            collection = 2;
            collectionTitle.setText(R.string.movies);
            searchBar.setFilterMenuId(R.id.search_movies_menu);
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_video);
        } else if ("music".equals(target)) {
            collection = 3;
            collectionTitle.setText(R.string.music);
            searchBar.setFilterMenuId(R.id.search_music_menu);
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_music);
        } else if ("doc".equals(target)) {
            collection = 4;
            collectionTitle.setText(R.string.documents);
            searchBar.setFilterMenuId(R.id.search_docs_menu);
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_file);
        } else if ("apk".equals(target)) {
            collection = 5;
            collectionTitle.setText(R.string.apk);
            searchBar.setFilterMenuId(R.id.search_customize_menu);
            searchBar.setFileTypeFilter(getString(R.string.ext_apk));
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_apk);
        } else if ("dhf".equals(target)) {
            collection = 8;
            collectionTitle.setText(R.string.design_home);
            searchBar.setFilterMenuId(R.id.search_customize_menu);
            searchBar.setFileTypeFilter(getString(R.string.ext_dhf));
            emptyText.setText(R.string.no_contents);
            emptyImage.setImageResource(R.drawable.icon_non_designhome);
        } else if ("search".equals(target)) {
            collection = 7;
            searchBar.setFilterMenuId(R.id.search_all_item_menu);
        } else {
            collection = 0;
            emptyText.setText(R.string.empty_folder);
            emptyImage.setImageResource(R.drawable.no_folder_icon);
        }
        if (collection != 0) {
            storageLabel.setVisibility(View.INVISIBLE);
            collectionTitle.setVisibility(View.VISIBLE);
            if (collection != 7) {
                findViewById(R.id.top_area).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Prepares a FileListPanel on the current path, or on its child subfolder when one is given,
     * filling scanItems and reporting to fileListener, then starts ArchiveCountRunnable on a new
     * thread.
     */
    void openFolder(String subfolder) {
        File currentDir;
        if (subfolder != null) {
            currentDir = new File(app.getSearchEngine().getCurrentPath() + "/" + subfolder);
        } else {
            currentDir = new File(app.getSearchEngine().getCurrentPath());
        }
        fileScanner = new FileListPanel(app, scanItems, currentDir, fileListener, 1);
        new Thread(new ArchiveCountRunnable(this)).start();
    }

    /**
     * Sets inCollectionFolder. Entering reloads the current folder with command 3. Leaving clears
     * the clipboard, then reloads as well, or, for the search collection (7), only sets
     * pendingBack so that onNavigateUp reopens the search bar.
     */
    private void setSelectionMode(boolean select) {
        inCollectionFolder = select;
        if (inCollectionFolder) {
            navigateTo(3, null);
        } else {
            clearClipboard();
            if (collection == 7) {
                pendingBack = true;
            } else {
                navigateTo(3, null);
                pendingBack = false;
            }
        }
    }

    /**
     * Builds the progress dialog for zipping (task 0) or extracting (task 1), reusing the paste
     * layout but writing to the zip fields. For zip the dialog is returned unshown: the progress
     * circle appears while ListLoaderThread works over archiveItems and reports to FinishHandler.
     * For extract it is shown at once. Any other task value leaves the title empty.
     */
    AlertDialog createArchiveDialog(int task) {
        View view = LayoutInflater.from(this).inflate(R.layout.paste_dlg, null);
        TextView message = (TextView) view.findViewById(R.id.msg_paste_dlg);
        zipProgress = (ProgressBar) view.findViewById(R.id.progress_paste_dlg);
        zipCountText = (TextView) view.findViewById(R.id.msg_count_paste_dlg);
        zipNameText = (TextView) view.findViewById(R.id.name_paste_dlg);
        String title = new String();
        if (task == 0) {
            title = getString(R.string.zip);
            message.setText(R.string.zipping);
        } else if (task == 1) {
            title = getString(R.string.extract);
            message.setText(R.string.extracting);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(view)
                .setCancelable(true).setNegativeButton(R.string.cancel, new RefreshClickListener(this)).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new RefreshDismissListener(this));
        if (task == 0) {
            progressCircle.setVisibility(View.VISIBLE);
            FinishHandler fh = new FinishHandler(this);
            ListLoaderThread lt = new ListLoaderThread(this, fh, archiveItems);
            lt.start();
        } else {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Progress dialog for one large file shown by name; the count text is hidden because there is
     * a single item. Like the paste dialogs, it reassigns the shared paste widget fields.
     */
    AlertDialog createProgressDialog(String name) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.paste_dlg, (ViewGroup) findViewById(R.id.root_paste));
        pasteProgress = (ProgressBar) layout.findViewById(R.id.progress_paste_dlg);
        pasteCountText = (TextView) layout.findViewById(R.id.msg_count_paste_dlg);
        pasteNameText = (TextView) layout.findViewById(R.id.name_paste_dlg);
        pasteNameText.setText(name);
        pasteCountText.setVisibility(View.INVISIBLE);
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.run_large_file_title).setView(layout)
                .setNegativeButton(R.string.cancel, new CopyStopClickListener(this)).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
        alert.setOnDismissListener(new CopyStopDismissListener(this));
        pasteProgress.setProgress(0);
        return alert;
    }

    /**
     * Goes up one folder when a parent exists (16 on MTP storage, 5 locally) and scrolls the grid
     * to the top; pendingBack then ends true only in a collection screen outside a real folder.
     * With no parent, it leaves a collection folder, or else sets pendingBack so onKeyDown lets
     * the default back handling run.
     */
    private void handleBack(boolean HardKey) {
        if (!app.getSearchEngine().isSearchPath() && !app.getSearchEngine().isRecentPath() && !app.getSearchEngine().isFavoritePath()
                && !mtpHost.isRoot()) {
            if (mtpHost.isStorageMode()) {
                navigateTo(16, null);
            } else {
                navigateTo(5, null);
            }
            gridView.setSelection(0);
            if (inCollectionFolder) {
                pendingBack = false;
            } else {
                if (collection != 0) {
                    pendingBack = true;
                } else {
                    pendingBack = false;
                }
            }
        } else if (inCollectionFolder) {
            setSelectionMode(false);
        } else {
            pendingBack = true;
        }
    }

    /**
     * Switches the view mode to mode (0 grid, 1 list). Both adapters stop summary loading and
     * focus state is cleared before only the target adapter restarts, so the hidden view does no
     * loading. The placeholder is judged on currentFiles and stays hidden in search mode.
     */
    final void switchView(int mode) {
        setViewMode(mode);
        listAdapter.stopSummaryLoading();
        gridAdapter.stopSummaryLoading();
        cachedItems.clear();
        focusItems.clear();
        clearFocusedItem();

        if (mode == 1) {
            listAdapter.startSummaryLoading();
            listAdapter.notifyDataSetChanged();
        } else if (mode == 0) {
            gridAdapter.startSummaryLoading();
            gridAdapter.notifyDataSetChanged();
        }
        final int filesCount = currentFiles.size();
        if (filesCount != 0) {
            emptyText.setVisibility(View.INVISIBLE);
            emptyImage.setVisibility(View.INVISIBLE);
            if (mode == 1) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else if (mode == 0) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (currentMode == 1) {
                emptyText.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.INVISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
        updatePathView();
    }

    /**
     * One file URI per item, in the same order; every item must hold a local File.
     */
    private static Uri[] toUris(List<FileItem> items) {
        Uri[] uris = new Uri[items.size()];
        for (int i = 0; i < items.size(); i++) {
            uris[i] = Uri.fromFile(items.get(i).getFile());
        }
        return uris;
    }

    /**
     * Rebuilds copyPaths from list; items with neither a File nor MTP object info add nothing.
     */
    private void fillCopyPaths(List<FileItem> list) {
        copyPaths.clear();
        FileItem item;
        String path;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (item.getFile() != null) {
                path = item.getFile().getAbsolutePath();
                copyPaths.add(path);
            } else if (item.getObjectInfo() != null) {
                path = mtpHost.getPath() + "/" + item.getName();
                copyPaths.add(path);
            }
        }
    }

    /**
     * Calls the search engine's deleteFile for each item's absolute path, only when the first item
     * is a local file; empty lists and MTP lists are skipped.
     */
    final void deleteFromIndex(List<FileItem> list) {
        if ((list.size() > 0) && (list.get(0).getObjectInfo() == null)) {
            Iterator<FileItem> itr = list.iterator();
            while (itr.hasNext()) {
                FileItem item = itr.next();
                app.getSearchEngine().deleteFile(item.getFile().getAbsolutePath());
            }
        }
    }

    /**
     * Counts folders whose selected flag is set, the flag addFavorites sets; plain files never
     * count.
     */
    static int countSelectedFavorites(List<FileItem> list) {
        int count = 0;
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.isDirectory()) {
                if (item.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts folders whose flag is not set. Example: three folders with one flagged gives 2; add
     * one plain file to the list and the result is 0.
     */
    static int countFolderItems(List<FileItem> list) {
        int count = 0;
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.isDirectory()) {
                if (!item.isSelected()) {
                    count++;
                }
            } else {
                // Any non-folder item makes the count zero
                return 0;
            }
        }
        return count;
    }

    /**
     * True as soon as one item is a folder, has the extension webp, zip, psf or dhf in any letter
     * case, or has a non-empty MIME type; items with no extension never count. supportedItems
     * applies the same rules.
     */
    static boolean hasOpenableItem(List<FileItem> list) {
        boolean has = false;
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.isDirectory()) {
                has = true;
                break;
            } else if (!item.hasExtension()) {
                continue;
            } else if (item.getExtension().equalsIgnoreCase("webp") || item.getExtension().equalsIgnoreCase("zip")
                    || item.getExtension().equalsIgnoreCase("psf") || item.getExtension().equalsIgnoreCase("dhf")) {
                has = true;
                break;
            }
            String type = item.getMimeType();
            if (type != null && type.length() > 0) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Returns a new list of the items hasOpenableItem would accept, in input order; onActionItem
     * uses it to limit shortcuts.
     */
    private static List<FileItem> supportedItems(List<FileItem> list) {
        List<FileItem> result = new ArrayList<FileItem>();
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.isDirectory()) {
                result.add(item);
                continue;
            } else if (!item.hasExtension()) {
                continue;
            } else if (item.getExtension().equalsIgnoreCase("webp") || item.getExtension().equalsIgnoreCase("zip")
                    || item.getExtension().equalsIgnoreCase("psf") || item.getExtension().equalsIgnoreCase("dhf")) {
                result.add(item);
                continue;
            }
            String type = item.getMimeType();
            if (type != null && type.length() > 0) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Adds element 1 of getFileCounts for each folder and 1 for each file; the folder itself is
     * not counted. Example: a file and a folder whose counts are {4, 2} give 3.
     */
    final int countSelectedItems(List<FileItem> list) {
        int count = 0;
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.getFile().isDirectory()) {
                count += app.getSearchEngine().getFileCounts(item.getFile())[1];
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Total entries shown by the paste counters. An MTP object adds both elements of
     * getObjectCounts; a local folder adds both elements of getFileCounts plus 1 for itself; a
     * file adds 1. Example: a folder with counts {3, 5} and one file give 3 + 5 + 1 + 1 = 10.
     */
    final int countTotalFiles(List<FileItem> list) {
        int count = 0;
        Iterator<FileItem> itr = list.iterator();
        while (itr.hasNext()) {
            FileItem item = itr.next();
            if (item.getObjectInfo() != null) {
                int[] values = app.getMtpHost().getObjectCounts(item);
                count += values[0];
                count += values[1];
            } else if (item.getFile().isDirectory()) {
                int[] values = app.getSearchEngine().getFileCounts(item.getFile());
                count += values[0];
                count += values[1];
                count++;
            } else {
                count++;
            }
        }
        return count;
    }

    private boolean isLaunchAllowed() {
        return true;
    }

    /**
     * Only in debuggable builds: every thread-policy violation, and leaked activities, closables,
     * registrations and SQLite objects, are logged and sent to DropBox. onCreate calls it before
     * super.onCreate so the policies cover the whole start.
     */
    private void enableStrictMode() {
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyDropBox()
                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedRegistrationObjects()
                    .detectLeakedSqlLiteObjects()
                    .penaltyDropBox()
                    .penaltyLog()
                    .build());
        }
    }

    private void findViews() {
        pathView = (ScrollTextView) findViewById(R.id.path);
        pathView.setOnTouchListener(this);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        topButton = (ImageButton) findViewById(R.id.topbtn);
        topButton.setOnClickListener(this);
        homeButton = (ImageButton) findViewById(R.id.homebtn);
        homeButton.setOnClickListener(this);
    }

    /**
     * Runs before the adapters and the storage chooser, which are built over these lists.
     */
    private void initLists() {
        storageNames = new ArrayList<String>();
        currentFiles = new ArrayList<FileItem>();
        searchFiles = new ArrayList<FileItem>();
        selectedItems = new ArrayList<FileItem>();
        pasteItems = new ArrayList<FileItem>();
        archiveItems = new ArrayList<FileItem>();
        scanItems = new ArrayList<FileItem>();
        collectedItems = new ArrayList<Integer>();
        cachedItems = new ArrayList<FileItem>();
        cutItems = new ArrayList<FileItem>();
        focusItems = new ArrayList<FileItem>();
        copyPaths = new ArrayList<String>();
        storageTargets = new ArrayList<String>();
    }

    /**
     * The adapter is built over storageTargets with the storage names known at this moment;
     * loadStorageNames later passes new names through setHostNames.
     */
    private void initStorageChooser() {
        storageChooserBuilder = new AlertDialog.Builder(this);
        storageChooserBuilder.setTitle(R.string.choose_target_device);
        storageAdapter = new StorageListAdapter(this, R.layout.paste_storage_dialog_item, storageTargets, internalStorageName, secondStorageName);
    }

    private void initProgressCircle() {
        progressCircle = (RelativeLayout) findViewById(R.id.progcircle);
        progressCircle.setOnTouchListener(new MainViewTouchListener(this));
    }

    /**
     * Multi-choice modal mode lets a long press start the list action mode handled by
     * listActionCallback. createListTouchHandler needs listView and listAdapter set, so it runs
     * after both; the list is hidden while grid view is active.
     */
    private void initListView() {
        listActionCallback = new SelectorMultiSelectCallback(this);
        listView = (CustomListView) findViewById(R.id.listview_main);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(listActionCallback);
        listView.setOnKeyListener(listKeyListener);
        listView.setOnScrollListener(scrollListener);
        listView.setDivider(this.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
        createListTouchHandler();
        listAdapter.setSelectionListener(scrollDelegate);
        if (getViewMode() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Same setup for the grid; check changes made in the grid adapter come back through
     * onItemChecked.
     */
    private void initGridView() {
        gridActionCallback = new MultiSelectCallback(this);
        gridView = (GridView) findViewById(R.id.gridview_main);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(gridActionCallback);
        gridView.setOnScrollListener(scrollListener);
        createGridTouchHandler();
        ((CheckableGridAdapter) gridAdapter).setOnItemCheckedListener(this);
        if (getViewMode() == 1) {
            gridView.setVisibility(View.GONE);
        }
    }

    private void registerMtpListener() {
        operationHandler.setListener(mediaListener);
    }

    /**
     * Chooses where a copy or cut goes. With exactly one target no dialog shows: the clipboard
     * becomes active at once, internal memory as target in storage mode switches to internal
     * storage, and a toast counts the files. With several targets the chooser dialog hands the
     * pick to StorageChoiceListener.
     */
    private void showStorageChooser() {
        storageChooserBuilder.setOnCancelListener(new MainViewCancelListener(this));
        buildStorageTargets();
        if (storageTargets.size() == 1) {

            hasClipboard = true;

            final String result = storageTargets.get(0);
            if (result.equals(getString(R.string.internal_memory)) && mtpHost.isStorageMode()) {
                navigateTo(0, null);
            }
            if (hasClipboard) {
                if (clipboardIsCut) {
                    Toast.makeText(this, String.format(getString(R.string.n_file_cut), Integer.valueOf(countTotalFiles(cutItems))),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, String.format(getString(R.string.n_file_copy),
                            Integer.valueOf(countTotalFiles(pasteItems))), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            storageChooserBuilder.setAdapter(storageAdapter, new StorageChoiceListener(this)).show();
        }
    }

    /**
     * Applies the view mode saved for the current collection; a saved value other than 0 or 1
     * leaves the mode unchanged.
     */
    private void restoreViewMode() {
        int saved = app.getAppSettings().getViewOptionForType(collection);
        if (saved == 0) {
            setViewMode(0);
        } else if (saved == 1) {
            setViewMode(1);
        }
    }

    /**
     * Starts loading a listing; does nothing when app is null. A collection screen outside a real
     * folder always reloads its collection, with LoadFilesTask codes 7 to 11 or 18 for dhf, and
     * ignores command. Otherwise each command sets the host's storage mode and runs the task with
     * the same code, passing item for 4 and 17. The old loadTask reference is dropped before the
     * new task is stored.
     */
    public void navigateTo(int command, FileItem item) {
        if (app != null) {
            if (loadTask != null) {
                loadTask = null;
            }
            // Inside a real folder of a collection the folder header returns: storage label, path
            // area and the empty-folder placeholder.
            if (collection != 0 && inCollectionFolder) {
                storageLabel.setVisibility(View.VISIBLE);
                collectionTitle.setVisibility(View.INVISIBLE);
                findViewById(R.id.top_area).setVisibility(View.VISIBLE);
                emptyText.setText(R.string.empty_folder);
                emptyImage.setImageResource(R.drawable.no_folder_icon);
            }

            if (collection != 0 && !inCollectionFolder) {
                storageLabel.setVisibility(View.INVISIBLE);
                collectionTitle.setVisibility(View.VISIBLE);
                if (collection != 7) {
                    findViewById(R.id.top_area).setVisibility(View.GONE);
                }
                emptyText.setText(R.string.no_contents);
                switch (collection) {
                    case 1:
                        emptyImage.setImageResource(R.drawable.icon_non_photo);
                        loadTask = new LoadFilesTask(this, 7);
                        loadTask.execute();
                        break;
                    case 2:
                        emptyImage.setImageResource(R.drawable.icon_non_video);
                        loadTask = new LoadFilesTask(this, 8);
                        loadTask.execute();
                        break;
                    case 3:
                        emptyImage.setImageResource(R.drawable.icon_non_music);
                        loadTask = new LoadFilesTask(this, 9);
                        loadTask.execute();
                        break;
                    case 4:
                        emptyImage.setImageResource(R.drawable.icon_non_file);
                        loadTask = new LoadFilesTask(this, 10);
                        loadTask.execute();
                        break;
                    case 5:
                        emptyImage.setImageResource(R.drawable.icon_non_apk);
                        loadTask = new LoadFilesTask(this, 11);
                        loadTask.execute();
                        break;
                    case 8:
                        emptyImage.setImageResource(R.drawable.icon_non_designhome);
                        loadTask = new LoadFilesTask(this, 18);
                        loadTask.execute();
                        break;
                    default:
                        break;
                }
                return;
            }

            // Commands 0-6 browse local storage, 12-17 browse the MTP host
            switch (command) {
                case 0:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 0);
                    loadTask.execute();
                    break;
                case 1:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 1);
                    loadTask.execute();
                    break;
                case 2:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 2);
                    loadTask.execute();
                    break;
                case 3:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 3);
                    loadTask.execute();
                    break;
                case 4:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 4);
                    loadTask.execute(item);
                    break;
                case 5:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 5);
                    loadTask.execute();
                    break;
                case 6:
                    mtpHost.setStorageMode(false);
                    loadTask = new LoadFilesTask(this, 6);
                    loadTask.execute();
                    break;
                case 12:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 12);
                    loadTask.execute();
                    break;
                case 13:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 13);
                    loadTask.execute();
                    break;
                case 14:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 14);
                    loadTask.execute();
                    break;
                case 15:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 15);
                    loadTask.execute();
                    break;
                case 16:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 16);
                    loadTask.execute();
                    break;
                case 17:
                    mtpHost.setStorageMode(true);
                    loadTask = new LoadFilesTask(this, 17);
                    loadTask.execute(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After task 2 in a collection, the folder holding path is opened as a real folder. Otherwise
     * a listing screen (mode 0, or selection entered from mode 0) reloads. Selection entered from
     * search ends its action mode.
     */
    @Override
    public void onResult(int task, File path, boolean previewActivity) {
        if ((task == 2) && (collection != 0)) {
            FileItem item = new FileItem(path.getParentFile());
            inCollectionFolder = true;
            navigateTo(4, item);
        } else if (currentMode == 0
                || (currentMode == 2 && previousMode == 0)) {
            if (mtpHost == null) {
                return;
            }
            if (mtpHost.isStorageMode()) {
                navigateTo(14, null);
            } else {
                navigateTo(3, null);
            }
        }
        if (currentMode == 2 && previousMode == 1) {
            if (getViewMode() == 0) {
                gridActionCallback.finishMode();
            } else {
                listActionCallback.finishMode();
            }
        }
    }

    /**
     * Forwards a check made in the grid adapter to the grid view, with setSelectingAll set to true
     * for the call and back to false after.
     */
    @Override
    public void onItemChecked(int position, boolean checked) {
        gridActionCallback.setSelectingAll(true);
        gridView.setItemChecked(position, checked);
        gridActionCallback.setSelectingAll(false);
    }

    /**
     * Sets visibility for the current state. Ids are those added in onCreateOptionsMenu: 2 search
     * action, 3 and 9 new folder, 4 paste, 5 and 6 cancel copy and cut, 7 search, 8 favorites, 10
     * to 14 view, sort, capacity, refresh and settings. While the progress circle shows, all but
     * search are hidden. In mode 2 only the search collection rule applies.
     */
    public void updateMenu(Menu menu) {
        if (menu != null) {
            if (isProgressShowing()) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if (menuItem.getItemId() != 2) {
                        menuItem.setVisible(false);
                    }
                }
            } else if (menu != null) {
                if (currentMode == 0) {
                    menu.findItem(R.id.action_filter).setVisible(false);
                    // With a pending clipboard, paste and the matching cancel item go on the bar,
                    // new folder 3 replaces 9 unless an MTP device is attached in storage mode,
                    // and item 7 replaces the collapsible search.
                    if (hasClipboard) {
                        if (mtpHost.isStorageMode() && mtpHost.isMtpDeviceAttached()) {
                            menu.findItem(3).setVisible(false);
                        } else {
                            menu.findItem(3).setVisible(true);
                        }
                        menu.findItem(9).setVisible(false);
                        menu.findItem(2).setVisible(false);
                        menu.findItem(7).setVisible(true);
                        menu.findItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                        menu.findItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        menu.findItem(4).setVisible(true);
                        menu.findItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        if (clipboardIsCut) {
                            menu.findItem(5).setVisible(false);
                            menu.findItem(6).setVisible(true);
                        } else {
                            menu.findItem(5).setVisible(true);
                            menu.findItem(6).setVisible(false);
                        }
                    } else {
                        menu.findItem(3).setVisible(false);
                        menu.findItem(9).setVisible(true);
                        if (mtpHost.isStorageMode()) {
                            menu.findItem(2).setVisible(false);
                        } else {
                            menu.findItem(2).setVisible(true);
                        }
                        menu.findItem(7).setVisible(false);
                        menu.findItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                        menu.findItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        menu.findItem(4).setVisible(false);
                        menu.findItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        menu.findItem(5).setVisible(false);
                        menu.findItem(6).setVisible(false);
                    }
                    if (collection != 0) {
                        menu.findItem(9).setVisible(false);
                    }
                    menu.findItem(8).setVisible(false);
                    menu.findItem(10).setVisible(true);
                    menu.findItem(11).setVisible(true);
                    menu.findItem(12).setVisible(true);
                    menu.findItem(13).setVisible(true);
                    menu.findItem(14).setVisible(true);
                } else if (currentMode == 1) {
                    menu.findItem(R.id.action_filter).setVisible(true);
                    menu.findItem(4).setVisible(false);
                    menu.findItem(5).setVisible(false);
                    menu.findItem(6).setVisible(false);
                    menu.findItem(7).setVisible(false);
                    menu.findItem(8).setVisible(false);
                    menu.findItem(9).setVisible(false);
                    menu.findItem(3).setVisible(false);
                    menu.findItem(10).setVisible(false);
                    menu.findItem(11).setVisible(false);
                    menu.findItem(12).setVisible(false);
                    menu.findItem(13).setVisible(false);
                    menu.findItem(14).setVisible(false);
                }
                // The search collection hides both search entries, since its search bar is opened
                // elsewhere.
                if (collection == 7) {
                    menu.findItem(2).setVisible(false);
                    menu.findItem(7).setVisible(false);
                }
            }
        }
    }

    /**
     * Acts only in search mode. searchFiles is refilled in place and handed to both adapters,
     * focus state is reset, then the list scrolls to the top or the grid restarts summary loading.
     * An empty result hides both views and the placeholder.
     */
    public void setSearchResults(List<FileItem> results) {
        if (currentMode == 1) {
            listAdapter.stopSummaryLoading();
            gridAdapter.stopSummaryLoading();
            if (!searchFiles.isEmpty()) {
                searchFiles.clear();
            }
            searchFiles.addAll(results);
            listAdapter.setItems(searchFiles);
            gridAdapter.setItems(searchFiles);
            cachedItems.clear();
            focusItems.clear();
            clearFocusedItem();
            int port = getViewMode();
            if (searchFiles.size() != 0) {
                emptyText.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.INVISIBLE);
                if (port == 1) {
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else if (port == 0) {
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentMode == 1) {
                    emptyText.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.INVISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }
            if (port == 1) {
                listAdapter.notifyDataSetChanged();
                listView.setSelectionFromTop(0, 0);
            } else if (port == 0) {
                gridAdapter.startSummaryLoading();
                gridAdapter.notifyDataSetChanged();
            }
            updatePathView();
        }
    }

    /**
     * Central mode switch. It first points both adapters at the right list: search results for
     * mode 1, cleared when coming from another mode; for mode 2 the list the current mode shows;
     * else currentFiles. It then adjusts the top bar for the transition, records previousMode, and
     * finally shows mode 0, reloading if load is true, or hides the title and path area for mode
     * 2.
     */
    public void changeMode(int modeNumber, boolean load) {
        needsRefresh = false;
        restoreViewMode();
        if (modeNumber == 1) {
            if (currentMode != 1) {
                searchFiles.clear();
            }
            listAdapter.setItems(searchFiles);
            gridAdapter.setItems(searchFiles);
        } else if (modeNumber == 2) {
            // Entering selection from a mode other than 0, 1 or 3, such as selection itself,
            // leaves the adapters' lists unchanged.
            if (currentMode != 1) {
                if (currentMode == 0) {
                    listAdapter.setItems(currentFiles);
                    gridAdapter.setItems(currentFiles);
                } else if (currentMode == 3) {
                    listAdapter.setItems(currentFiles);
                    gridAdapter.setItems(currentFiles);
                }
            } else {
                listAdapter.setItems(searchFiles);
                gridAdapter.setItems(searchFiles);
            }
        } else {
            listAdapter.setItems(currentFiles);
            gridAdapter.setItems(currentFiles);
        }

        // Leaving search for selection only calls hideResults; leaving it for any other mode
        // resets the search UI.
        if (currentMode == 1 && modeNumber != 1) {

            if (modeNumber == 2) {
                searchBar.hideResults();
            } else {
                searchBar.resetSearchUi();
            }
            topButton.setVisibility(View.VISIBLE);
            if (app.getSearchEngine().isSearchPath() || app.getSearchEngine().isRecentPath() || app.getSearchEngine().isFavoritePath()) {
                homeButton.setVisibility(View.GONE);
            } else {
                homeButton.setVisibility(View.VISIBLE);
            }
            if (collection == 0) {
                findViewById(R.id.top_area).setVisibility(View.VISIBLE);
            }
        } else if (currentMode != 1 && modeNumber == 1) {
            if (collection == 0 || collection == 7) {
                findViewById(R.id.top_area).setVisibility(View.VISIBLE);
            }
            topButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            if (collection == 0 && currentMode == 2) {
                searchBar.reloadSearch();
            } else {
                searchBar.refreshSearch();
            }
        } else if (currentMode == 2 && modeNumber != 1) {
            searchBar.resetSearchUi();
            topButton.setVisibility(View.VISIBLE);
            if (app.getSearchEngine().isSearchPath() || app.getSearchEngine().isRecentPath() || app.getSearchEngine().isFavoritePath()) {
                homeButton.setVisibility(View.GONE);
            } else {
                homeButton.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.top_area).setVisibility(View.VISIBLE);
        }

        // A same-mode call, like the one from onResume, keeps the old previousMode.
        if (currentMode != modeNumber) {
            previousMode = currentMode;
        }
        currentMode = modeNumber;
        if (currentMode == 0) {
            if (customTitleView != null) {
                actionBar.setCustomView(customTitleView);
            }
            if (!Build.MODEL.equals("almero_sdk_addon")) {
                String extState = Environment.get2ndExternalStorageState();
                // If microSD was listed second but is no longer mounted while the path still
                // points there, spinner entry 0 is selected to move off it.
                if (storageNames.size() >= 2 && !Environment.MEDIA_MOUNTED.equals(extState) && storageNames.get(1).equals(getString(R.string.microsd))) {
                    if (app.getSearchEngine().getCurrentPath().startsWith(app.getSearchEngine().getExternalRoot())) {
                        storageSpinner.setSelection(0);
                    }
                }
            }
            if (load) {
                if (mtpHost.isStorageMode()) {
                    navigateTo(14, null);
                } else {
                    navigateTo(3, null);
                }
            } else {
                // Without a reload the existing list is shown again, with the placeholder only for
                // an empty local folder.
                final int mode = getViewMode();
                if (currentFiles.size() != 0) {
                    emptyText.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.INVISIBLE);
                    if (mode == 1) {
                        listView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    } else if (mode == 0) {
                        listView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (currentMode == 1) {
                        emptyText.setVisibility(View.INVISIBLE);
                        emptyImage.setVisibility(View.INVISIBLE);
                    } else if (!mtpHost.isStorageMode()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                }
                if (mode == 1) {
                    listAdapter.startSummaryLoading();
                    listAdapter.notifyDataSetChanged();
                } else if (mode == 0) {
                    gridAdapter.startSummaryLoading();
                    gridAdapter.notifyDataSetChanged();
                }
                updatePathView();
            }
        } else if (currentMode == 2) {
            // The custom title is stored the first time so that mode 0 can put it back.
            if (customTitleView == null) {
                customTitleView = actionBar.getCustomView();
            }
            actionBar.setCustomView(null);
            findViewById(R.id.top_area).setVisibility(View.GONE);
        }
    }

    /**
     * Supplies NFC Beam URIs from the selection. Nothing is sent for an empty selection, for more
     * than 800 items, or for several items that include a folder; the two limit cases also run a
     * task. A single folder sends its visible plain files, nothing if it has none or more than
     * 800; a single file sends itself.
     */
    @Override
    public Uri[] createBeamUris(NfcEvent event) {
        if (selectedItems == null)
            return null;
        if (selectedItems.size() <= 0)
            return null;
        if (selectedItems.size() > 800) {
            new ExceedLimitTask(this).execute();
            return null;
        }
        if (selectedItems.size() != 1) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).isDirectory()) {
                    return null;
                }
            }
            return toUris(selectedItems);
        }
        Uri[] uris;
        FileItem item = selectedItems.get(0);
        if (item.isDirectory()) {
            List<FileItem> files = listVisibleFiles(item.getFile().getAbsolutePath());
            if ((files != null) && (files.size() > 0)) {
                if (files.size() > 800) {
                    new ExceedLimitAltTask(this).execute();
                    return null;
                }
                uris = toUris(files);
            } else {
                return null;
            }
        } else {
            uris = new Uri[1];
            uris[0] = Uri.fromFile(item.getFile());
        }
        return uris;
    }

    /**
     * Chooses the row layout by orientation over getCurrentList, so it must run after the lists
     * are filled; only portrait and landscape pick a layout. checkedStates is created here and
     * reused by later adapters.
     */
    protected void createListAdapter() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main, getCurrentList());
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_land, getCurrentList());
        }
        checkedStates = new SparseBooleanArray();
        listAdapter.setCheckedItems(checkedStates);
    }

    /**
     * Any touch cancels a pending back, so pendingBack holds only from a back press until the next
     * touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        pendingBack = false;
        return super.dispatchTouchEvent(event);
    }

    /**
     * The grid adapter is built on currentFiles whatever the mode; changeMode later swaps its
     * items.
     */
    protected void createGridAdapter() {
        gridAdapter = new CheckableGridAdapter(this, R.layout.grid_item_main, currentFiles);
    }

    /**
     * scrollDelegate takes list touches in selection mode (see onTouch); it is null until both the
     * list view and its adapter exist.
     */
    protected void createListTouchHandler() {
        if ((listView != null) && (listAdapter != null)) {
            scrollDelegate = new ListTouchHandler(this, listView, listAdapter);
        } else {
            scrollDelegate = null;
        }
    }

    /**
     * viewSettings takes grid touches in selection mode (see onTouch).
     */
    protected void createGridTouchHandler() {
        if ((gridView != null) && (gridAdapter != null)) {
            viewSettings = new GridTouchListener(gridView, (CheckableGridAdapter) gridAdapter);
        } else {
            scrollDelegate = null;
        }
    }

    /**
     * Redraws after a reload and scrolls to the first focus item, found by absolute path. With no
     * focus items or no match, position ends equal to the list size. Example: files a, b, c with
     * focus b give position 1. It then sets the placeholder and, inside a collection folder,
     * restores the folder header.
     */
    public void refreshCurrentFiles() {
        if (currentFiles == null) {
            return;
        }
        final int size = currentFiles.size();
        int position;
        FileItem item;
        for (position = 0; position < size; position++) {
            item = currentFiles.get(position);
            if (focusItems.size() > 0) {
                if (item.getFile().getAbsolutePath().equals(focusItems.get(0).getFile().getAbsolutePath())) {
                    break;
                }
            }
        }
        int port = getViewMode();
        if (port == 1) {
            listAdapter.startSummaryLoading();
            listAdapter.notifyDataSetChanged();
            listView.setSelection(position);
        } else if (port == 0) {
            gridAdapter.startSummaryLoading();
            gridAdapter.notifyDataSetChanged();
            gridView.setSelection(position);
            gridView.smoothScrollToPositionFromTop(position, 0, 0);
        }
        final boolean empty = (currentFiles.size() == 0);
        if (!empty) {
            emptyText.setVisibility(View.INVISIBLE);
            emptyImage.setVisibility(View.INVISIBLE);
            if (port == 1) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else if (port == 0) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
        updatePathView();
        if (collection != 0 && inCollectionFolder) {
            storageLabel.setVisibility(View.VISIBLE);
            collectionTitle.setVisibility(View.INVISIBLE);
            findViewById(R.id.top_area).setVisibility(View.VISIBLE);
            emptyText.setText(R.string.empty_folder);
            emptyImage.setImageResource(R.drawable.no_folder_icon);
        }
    }

    public List<FileItem> getCachedList() {
        return cachedItems;
    }

    /**
     * Keeps the search bar's filter icon in step with each menu rebuild.
     */
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        searchBar.updateFilterIcon();
    }

    public List<String> getCopyPaths() {
        return copyPaths;
    }

    public List<FileItem> getFocusItems() {
        return focusItems;
    }

    /**
     * Ends the action mode of whichever view mode is active.
     */
    public void clearListChecks() {
        final int mode = getViewMode();
        if (mode == 0) {
            gridActionCallback.finishMode();
        } else if (mode == 1) {
            listActionCallback.finishMode();
        }
    }

    public boolean isSearchMode() {
        if ((currentMode == 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restarts summary loading for the list view only; the grid is not touched.
     */
    public void notifyListChanged() {
        if (getViewMode() == 1) {
            listAdapter.startSummaryLoading();
        }
    }

    /**
     * Stops summary loading on both adapters, tolerating adapters that are not yet created or
     * already released.
     */
    public void clearAdapters() {
        if (listAdapter != null) {
            listAdapter.stopSummaryLoading();
        }
        if (gridAdapter != null) {
            gridAdapter.stopSummaryLoading();
        }
    }

    /**
     * Request 1 returns from favorites, started by onCreate and menu item 8: on OK the returned
     * path is applied as a filter, and either result schedules a reload on resume. Request 2
     * applies the path and reloads only on OK; 2 and 4 re-enable item taps; 1000 only schedules a
     * reload. All other codes go to the search bar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        switch (requestCode) {
            case 1:
                if (RESULT_OK == resultCode) {
                    String filterString = returnedIntent.getExtras().getString("path");
                    itemOpener.applyFilter(filterString);
                    needsRefresh = true;
                } else {
                    needsRefresh = true;
                }
                break;
            case 2:
                ignoreItemClick = false;
                if (RESULT_OK == resultCode) {
                    String filterString = returnedIntent.getExtras().getString("path");
                    itemOpener.applyFilter(filterString);
                    needsRefresh = true;
                } else {
                    needsRefresh = false;
                }
                break;
            case 4:
                ignoreItemClick = false;
                break;
            case 1000:
                needsRefresh = true;
                break;
            default:
                searchBar.onActivityResult(requestCode, resultCode, returnedIntent);
                break;
        }
    }

    /**
     * Mirrors a row checkbox into checkedStates and into the list view's checked items;
     * setItemChecked runs only when the two differ, so a state the list view already holds is not
     * set again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CustomCheckBox checkBox = (CustomCheckBox) buttonView;
        checkedStates.put(checkBox.getIndex(), isChecked);
        if (listView.isItemChecked(checkBox.getIndex()) != isChecked) {
            listView.setItemChecked(checkBox.getIndex(), isChecked);
        }
    }

    /**
     * Home and top buttons do nothing while the progress circle shows.
     */
    @Override
    public void onClick(View v) {
        if (!isProgressShowing()) {
            switch (v.getId()) {
                case R.id.homebtn:
                    goToHome();
                    break;
                case R.id.topbtn:
                    goToTopFolder();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On an orientation change the list adapter is rebuilt with the matching row layout, given the
     * same checkedStates so checks persist, and set on the list view. Mode 0 then rebuilds the
     * options menu, and in selection mode the active callback restores its state for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        if (lastOrientation != orientation) {
            if (listAdapter != null) {
                listAdapter.stopSummaryLoading();
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main, this.getCurrentList());
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                listAdapter = new SelectableFileAdapter(this, R.layout.list_item_main_land, this.getCurrentList());
            }
            listAdapter.setCheckedItems(checkedStates);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetInvalidated();
            lastOrientation = orientation;
        }
        if (currentMode == 0) {
            invalidateOptionsMenu();
        } else if (currentMode == 2) {
            if (getViewMode() == 0) {
                gridActionCallback.invalidateActionMode(orientation);
            } else if (getViewMode() == 1) {
                listActionCallback.restoreSelection(orientation);
            }
        }
    }

    /**
     * Build order matters: lists and saved items come before the adapters built on them, initMtp
     * before the storage chooser and action bar, and views before handleGotoCollection and
     * updatePathView write to them. After recreation with collection 0, mode and clipboard come
     * from the saved bundle; other cases start in mode 0, reloading only on a fresh start. Intent
     * extras for favorites, goto target and paste are then handled once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enableStrictMode();
        super.onCreate(savedInstanceState);
        if (isLaunchAllowed()) {
            setContentView(R.layout.main);
            orientation = lastOrientation = getResources().getConfiguration().orientation;
            mtpHost = app.getMtpHost();
            searchBar = new SearchViewController();
            itemOpener = new FileOpener(this);
            shortcutHandler = new ItemClickHandler(this);
            operationHandler = new ContentManageHelper(this);
            searchBar.init(savedInstanceState, this);
            findViews();
            initLists();
            currentMode = -1;
            if (savedInstanceState != null) {
                // Restores content before the adapters exist: root items for plain folders and the
                // search collection, otherwise the collection's items, plus the search results
                // onSaveInstanceState parked in the app.
                collection = savedInstanceState.getBundle("save").getInt("collection");
                List<FileItem> fromHome;
                if ((collection == 0) || (collection == 7)) {
                    fromHome = app.getSearchEngine().getRootItems();
                } else {
                    fromHome = app.getSearchEngine().getCollection(collection);
                }
                currentFiles.addAll(fromHome);
                searchFiles.addAll(app.getClipboardItems());
                selectedName = savedInstanceState.getString("BUNDLE_SELECTED");
            }
            createListAdapter();
            createGridAdapter();
            Intent i = getIntent();
            initMtp(i, savedInstanceState);
            initStorageChooser();
            setupActionBar(i);
            initProgressCircle();
            initListView();
            initGridView();
            registerMtpListener();
            handleGotoCollection(i);
            updatePathView();
            noFileToast = Toast.makeText(this, R.string.no_available_file, Toast.LENGTH_SHORT);
            fromFavorites = i.getBooleanExtra("fromFavorites", false);
            if (fromFavorites) {
                String path = i.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH");
                app.getSearchEngine().setCurrentPath(path, true);
            }
            if ((savedInstanceState != null) && (collection == 0)) {
                Bundle saved = savedInstanceState.getBundle("save");
                if (saved != null) {
                    int restored = saved.getInt("currentmode");
                    // currentMode takes the saved previous mode, so the changeMode(restored, true)
                    // below records it as previousMode again.
                    currentMode = saved.getInt("previousmode");
                    hasClipboard = saved.getBoolean("existpaste");
                    clipboardFromSearch = saved.getBoolean("existpastesearch");
                    clipboardIsCut = saved.getBoolean("cut");
                    // The clipboard is rebuilt from items still flagged checked in the list it
                    // came from, then copied into pasteItems and, for a cut, into cutItems and
                    // copyPaths.
                    if (hasClipboard) {
                        Iterator<FileItem> itr;
                        if (clipboardFromSearch) {
                            itr = searchFiles.iterator();
                            FileItem item;
                            while (itr.hasNext()) {
                                item = itr.next();
                                if (item.isChecked()) {
                                    selectedItems.add(item);
                                }
                            }
                        } else {
                            itr = currentFiles.iterator();
                            FileItem item;
                            while (itr.hasNext()) {
                                item = itr.next();
                                if (item.isChecked()) {
                                    selectedItems.add(item);
                                }
                            }
                        }
                        pasteItems.addAll(selectedItems);
                        if (clipboardIsCut) {
                            cutItems.addAll(selectedItems);
                            fillCopyPaths(cutItems);
                        }
                    }
                    // Restoring selection that was entered from search is skipped.
                    if (restored != 2 || currentMode != 1) {
                        changeMode(restored, true);
                    }
                }
            } else if ((savedInstanceState != null) && (collection != 0)) {

                if (mtpHost.isStorageMode()) {
                    mtpHost.selectStorage(internalStorageName);
                }
                changeMode(0, false);
            } else {
                if (mtpHost.isStorageMode()) {
                    mtpHost.selectStorage(internalStorageName);
                }
                changeMode(0, true);
            }
            needsRefresh = false;
            findViewById(R.id.searchResultView).setOnTouchListener(this);
            // Labeled so that break handleIntent skips the rest of intent handling when the goto
            // target does not exist.
            handleIntent:
            if (i != null) {
                boolean showFav = i.getBooleanExtra("com.almero.filemanager.FileManager.GOTO_FAVORITE_LIST", false);
                // The extra is overwritten after reading so it is acted on only once.
                i.putExtra("com.almero.filemanager.FileManager.GOTO_FAVORITE_LIST", false);
                if (showFav) {
                    Intent intent = new Intent(this, FavoritesView.class);
                    String path = "";
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 1);
                } else {
                    String gotoTarget = i.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH");
                    if ((gotoTarget != null) && (gotoTarget.length() > 0)) {
                        i.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", "");
                        File dest = new File(gotoTarget);
                        if (!dest.exists()) {
                            break handleIntent;
                        }
                        if (!mtpHostStarted) {
                            navigateTo(4, new FileItem(new File(gotoTarget)));
                        }
                    }
                    // Skip pasting when the target is an OTG storage that is not mounted
                    if (!Global.isStorageEnabled(0)
                            || !Environment.getOTGStorageDirectory().getAbsolutePath().equals(gotoTarget)
                            || Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState())) {
                        String targetPaste = i.getStringExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW");
                        if ((targetPaste != null) && (targetPaste.length() > 0)) {
                            int targetNavigation = i.getIntExtra("com.almero.filemanager.FileManager.LIST_TYPE", 0);
                            // selectedItems becomes the list carried in the intent, and
                            // cutSelection or copySelection then build the clipboard from it
                            // before navigating to the given list type.
                            selectedItems = i.getParcelableArrayListExtra("list");
                            if (targetPaste.equals("cut")) {
                                cutSelection();
                                hasClipboard = true;
                                navigateTo(targetNavigation, null);
                            } else if (targetPaste.equals("copy")) {
                                copySelection();
                                hasClipboard = true;
                                navigateTo(targetNavigation, null);
                            }
                        }
                    }
                }
            }
            // Dropping the intent keeps its extras from being handled again.
            if (i != null) {
                setIntent(null);
            }
            nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
            // Registers this activity as the Beam URI source when the device has an NFC adapter.
            if (nfcAdapter != null) {
                nfcAdapter.setBeamPushUrisCallback(this, this);
            }
        }
    }

    /**
     * Rebuilds the menu from scratch: the search menu resource, search item 2 carrying the search
     * view unless progress shows, then items 3 to 14 whose ids updateMenu and
     * onOptionsItemSelected rely on. A collection screen outside a folder, other than search,
     * hides the path area again before updateMenu fixes visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        optionsMenu.clear();

        // Add search menu
        getMenuInflater().inflate(R.menu.search_menu, optionsMenu);

        searchMenuItem = optionsMenu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.search))
                .setIcon(R.drawable.ic_menu_search_holo_light);
        searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (isProgressShowing()) {
            searchMenuItem.setActionView(null);
        } else {
            searchMenuItem.setActionView(searchBar.getSearchView());
        }

        // Add other menu items
        optionsMenu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.new_folder)).setIcon(R.drawable.actionbar_icon_newfolder_w);
        optionsMenu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.paste)).setIcon(R.drawable.actionbar_icon_paste_w);
        optionsMenu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.cancel_copy));
        optionsMenu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.cancel_cut));
        optionsMenu.add(Menu.NONE, 7, Menu.NONE, getString(R.string.search));
        optionsMenu.add(Menu.NONE, 8, Menu.NONE, getString(R.string.favorites)).setIcon(R.drawable.actionbar_icon_favorit_w).setVisible(false);
        optionsMenu.add(Menu.NONE, 9, Menu.NONE, getString(R.string.new_folder)).setIcon(R.drawable.actionbar_icon_newfolder_w);
        optionsMenu.add(Menu.NONE, 10, Menu.NONE, getString(R.string.view_options));
        optionsMenu.add(Menu.NONE, 11, Menu.NONE, getString(R.string.sorting_options));
        optionsMenu.add(Menu.NONE, 12, Menu.NONE, getString(R.string.capacity));
        optionsMenu.add(Menu.NONE, 13, Menu.NONE, getString(R.string.refresh));
        optionsMenu.add(Menu.NONE, 14, Menu.NONE, getString(R.string.settings));

        // Update filter action visibility
        if (currentMode == 1) {
            optionsMenu.findItem(R.id.action_filter).setVisible(true);
        } else {
            optionsMenu.findItem(R.id.action_filter).setVisible(false);
        }

        searchBar.onCreateSearchMenu(optionsMenu);

        if (collection != 0) {
            if (!inCollectionFolder && (collection != 7)) {
                findViewById(R.id.top_area).setVisibility(View.GONE);
            }
        }

        updateMenu(optionsMenu);
        return super.onCreateOptionsMenu(optionsMenu);
    }

    /**
     * Stops background work first (operation helper, paste thread, MTP worker), then drops views,
     * releases adapters, empties and drops every list, dismisses dialogs, unregisters usbReceiver
     * and releases the MTP host. storageReceiver is not handled here because onPause already
     * unregistered it.
     */
    @Override
    protected void onDestroy() {
        operationHandler.release();
        operationHandler = null;
        if (pasteThread != null) {
            pasteThread.cancel();
        }
        if (mtpWorker != null) {
            mtpWorker.cancel();
            mtpWorker.quit();
        }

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
            listAdapter.stopSummaryLoading();
            listAdapter.release();
            listAdapter.setSelectionListener((ListTouchHandler) null);
            listAdapter = null;
        }
        if (gridAdapter != null) {
            gridAdapter.stopSummaryLoading();
            gridAdapter.release();
            gridAdapter = null;
        }
        if (currentFiles != null) {
            currentFiles.clear();
            currentFiles = null;
        }
        if (searchFiles != null) {
            searchFiles.clear();
            searchFiles = null;
        }
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (pasteItems != null) {
            pasteItems.clear();
            pasteItems = null;
        }
        if (archiveItems != null) {
            archiveItems.clear();
            archiveItems = null;
        }
        if (scanItems != null) {
            scanItems.clear();
            scanItems = null;
        }
        if (collectedItems != null) {
            collectedItems.clear();
            collectedItems = null;
        }
        if (cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }
        if (cutItems != null) {
            cutItems.clear();
            cutItems = null;
        }
        if (copyPaths != null) {
            copyPaths.clear();
            copyPaths = null;
        }
        if (focusItems != null) {
            focusItems.clear();
            focusItems = null;
        }
        if (storageTargets != null) {
            storageTargets.clear();
            storageTargets = null;
        }
        if (actionBar != null) {
            actionBar = null;
        }
        if (storageNames != null) {
            storageNames.clear();
            storageNames = null;
        }
        if (noFileToast != null) {
            noFileToast = null;
        }
        if (app != null) {
            app = null;
        }
        if (optionsMenu != null) {
            optionsMenu = null;
        }
        if (focusedItem != null) {
            focusedItem = null;
        }
        if (searchBar != null) {
            searchBar.release();
            searchBar = null;
        }
        if (itemOpener != null) {
            itemOpener = null;
        }
        if (shortcutHandler != null) {
            shortcutHandler = null;
        }
        if (listActionCallback != null) {
            listActionCallback = null;
        }
        if (gridActionCallback != null) {
            gridActionCallback = null;
        }
        if (fileScanner != null) {
            fileScanner.cancel();
            fileScanner.detachHandler();
            fileScanner = null;
        }
        if (checkedStates != null) {
            checkedStates.clear();
            checkedStates = null;
        }
        if (nfcAdapter != null) {
            nfcAdapter = null;
        }
        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }
        if (mtpHost != null) {
            mtpHost.clearTempFiles();
            mtpHost.unregisterListener();
            mtpHost.refreshCurrent();
            mtpHost = null;
        }
        if (scrollDelegate != null) {
            scrollDelegate.release();
            scrollDelegate = null;
        }

        // The view tree is unbound from the decor view down before the gc request and the
        // superclass call.
        ViewUnbinder.unbind(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Opens the tapped item of the shown list: local items through itemOpener, MTP objects through
     * shortcutHandler; taps are ignored while ignoreItemClick is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final FileItem selectedItem = getCurrentList().get(position);
        if (!ignoreItemClick) {
            if (selectedItem.getObjectInfo() == null) {
                itemOpener.openFile(selectedItem);
            } else {
                shortcutHandler.openItem(selectedItem);
            }
        }
    }

    /**
     * Back is swallowed while progress shows. Otherwise handleBack runs, and the default back
     * handling is reached only when it set pendingBack outside the search collection.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isProgressShowing()) {
                    return true;
                }
                handleBack(true);
                if (pendingBack && collection != 7) {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the search collection, a back on a search, recent or favorite path that found nothing to
     * go up to reopens the search bar instead of leaving.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ((app.getSearchEngine().isSearchPath() || app.getSearchEngine().isRecentPath() || app.getSearchEngine().isFavoritePath())
                        && collection == 7 && pendingBack) {
                    searchMenuItem.expandActionView();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The up arrow leaves a real folder of a collection, reopening search in the search
     * collection; anywhere else it closes the screen.
     */
    @Override
    public boolean onNavigateUp() {
        if (inCollectionFolder) {
            setSelectionMode(false);
            if ((collection == 7) && pendingBack) {
                searchMenuItem.expandActionView();
            }
        } else {
            finish();
        }
        return true;
    }

    /**
     * Dispatches the ids added in onCreateOptionsMenu; every item, handled here or not, also goes
     * to the search bar, whose answer decides the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
            case 9:
                operationHandler.performAction(8, null);
                break;
            case 4:
                // Paste is refused on an attached MTP device in storage mode.
                if (mtpHost.isStorageMode() && mtpHost.isMtpDeviceAttached()) {
                    Toast.makeText(this, R.string.ptp_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    pasteItems();
                    updateMenu(optionsMenu);
                }
                break;
            case 5:
            case 6:
                clearClipboard();
                break;
            case 7:
                searchMenuItem.expandActionView();
                break;
            case 8: {
                Intent intent = new Intent(this, FavoritesView.class);
                String path = "";
                intent.putExtra("path", path);
                intent.putExtra("fromMainView", true);
                startActivityForResult(intent, 1);
                break;
            }
            case 10:
                showViewOptions();
                break;
            case 11: {
                int sortType = app.getAppSettings().getSortingOption1ForType(collection);
                int order = app.getAppSettings().getSortingOption2ForType(collection);
                // For split-mode sort types the stored order is flipped, 0 to 1 and 1 to 0, before
                // it reaches the dialog.
                if (SortingLayoutHelper.isSplitMode(sortType)) {
                    order = (order == 0) ? 1 : 0;
                }
                optionsDialog = new SortingOptionsDialog(this, sortListener, sortType, order, 0);
                optionsDialog.show();
                break;
            }
            case 12:
                operationHandler.performAction(1, null);
                break;
            case 13:
                // Marks the reload as user-requested before reloading the current folder.
                refreshRequested = true;
                if (mtpHost.isStorageMode()) {
                    navigateTo(14, null);
                } else {
                    navigateTo(3, null);
                }
                break;
            case 14:
                operationHandler.performAction(2, null);
                break;
            default:
                break;
        }
        if (!searchBar.onMenuItemSelected(item, false)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Pairs with onResume: storageReceiver is unregistered here, and an open share dialog is
     * dismissed and dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        app.setDirty(false);
        unregisterReceiver(storageReceiver);
        if (ShareHelper.shareDialog != null) {
            ShareHelper.shareDialog.dismiss();
            ShareHelper.shareDialog = null;
        }
    }

    /**
     * Runs before each menu display and in mode 0 sets paste, cancel and new-folder items again
     * from the clipboard state; storage mode hides favorites and search, and an attached device
     * also hides new folder 9. The search collection opens the search bar unless isKeepSearchOpen
     * is true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (currentMode == 0) {
            if (hasClipboard) {
                menu.findItem(4).setVisible(true);
                menu.findItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (clipboardIsCut) {
                    menu.findItem(5).setVisible(false);
                    menu.findItem(6).setVisible(true);
                } else {
                    menu.findItem(5).setVisible(true);
                    menu.findItem(6).setVisible(false);
                }
            } else {
                menu.findItem(4).setVisible(false);
                menu.findItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(5).setVisible(false);
                menu.findItem(6).setVisible(false);
                if ((collection == 0) || inCollectionFolder) {
                    menu.findItem(9).setVisible(true);
                    menu.findItem(8).setVisible(false);
                } else {
                    menu.findItem(9).setVisible(false);
                    menu.findItem(8).setVisible(false);
                }
            }
            if (mtpHost.isStorageMode()) {
                menu.findItem(8).setVisible(false);
                menu.findItem(2).setVisible(false);
                if (mtpHost.isMtpDeviceAttached()) {
                    menu.findItem(9).setVisible(false);
                }
            }
        }

        searchBar.onPrepareSearchMenu(menu);

        if (collection == 7 && !searchBar.isKeepSearchOpen()) {
            searchMenuItem.expandActionView();
        }
        return true;
    }

    /**
     * Redraws the current mode, reloading only if needsRefresh was set, then leaves storage that
     * was unmounted meanwhile. storageReceiver is registered for file-scheme media events on every
     * resume; usbReceiver for USB detach only the first time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.setDirty(true);
        changeMode(currentMode, needsRefresh);
        handleStorageUnmount();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        registerReceiver(storageReceiver, intentFilter);
        mtpHost.registerListener();
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        if (!usbReceiverRegistered) {
            registerReceiver(usbReceiver, usbFilter);
            usbReceiverRegistered = true;
        }

    }

    /**
     * Besides the saveState bundle and the search results parked in the app, selection mode
     * records the positions of selected items in the shown list. Example: selected items at
     * positions 2 and 5 give "2;5;".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("save", saveState());
        app.setClipboardItems(searchFiles);
        if (currentMode == 2) {
            String selected = "";
            if (selectedItems.size() > 0) {
                List<FileItem> currentList = getCurrentList();
                for (int i = 0; i < selectedItems.size(); i++) {
                    FileItem target = selectedItems.get(i);
                    for (int j = 0; j < currentList.size(); j++) {
                        if (target.equals(currentList.get(j))) {
                            selected += j + ";";
                        }
                    }
                }
                outState.putString("BUNDLE_SELECTED", selected);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Any touch lifts the quiet and paused flags of the background loaders, and every touch is
     * consumed while the progress circle shows. In selection mode list touches go to
     * scrollDelegate and grid touches to viewSettings. gridTouchBlocked swallows one gesture
     * up to its ACTION_UP.
     */
    public boolean onTouch(View v, MotionEvent event) {
        FileItemWorker.setQuiet(false);
        ItemSummaryLoader.setUpdatesPaused(false);
        if (isProgressShowing()) {
            return true;
        }

        boolean shouldRecycle = false;
        switch (v.getId()) {
            // Pressing the path bar resets its scroll and switches it to manual scrolling;
            // releasing selects it again.
            case R.id.path:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ScrollTextView) v).resetScroll();
                    v.setSelected(false);
                    ((ScrollTextView) v).setMovementMethod(new ScrollingMovementMethod());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setSelected(true);
                }
                break;
            default:
                break;
        }

        // Touches on the list, grid or search result view clear the search query.
        if ((v instanceof GridView) || (v instanceof ListView) || (v.getId() == R.id.searchResultView)) {
            if (searchBar != null) {
                searchBar.clearSearchQuery();
            }
        }

        if (v instanceof ListView && currentMode == 2) {
            return scrollDelegate.onTouch(v, event);
        } else if (v instanceof GridView && currentMode == 2) {
            if (gridTouchBlocked) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gridTouchBlocked = false;
                }
                shouldRecycle = false;
            } else {
                shouldRecycle = viewSettings.onTouch(v, event);
            }
        }
        return shouldRecycle;
    }

}
