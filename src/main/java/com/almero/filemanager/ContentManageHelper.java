/*
 * Runs the file-management actions of a browsing activity. performAction copies the caller's
 * selection into selectedItems and then, by action code, does one of these: shows a details,
 * delete, rename, zip, extract or new-folder dialog; opens another screen; shares the files; or
 * broadcasts launcher shortcuts. Each name dialog is inflated from a layout under a Holo Light
 * theme, filled with a default name, given input filters and a text watcher, and wired to listener
 * objects that are handed this helper. Storage roots, counts, sizes and MTP state all come from
 * the static Global application through its search engine and MTP host. Tasks are held in fields,
 * and release flags or cancels each of them, dismisses the dialogs and clears activity and
 * context, so it must be the last call.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.net.Uri;
import device.os.Environment;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileUtils;
import com.almero.filemanager.share.ShareHelper;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves one activity. It keeps the selection, the open dialogs, their inputs and OK
 * buttons, and the running tasks in fields, and every listener it creates receives this helper as
 * its constructor argument.
 */
public class ContentManageHelper {
    Activity activity;
    Context context;
    FileSelectListener listener;
    AlertDialog zipDialog;
    ProgressBar progressBar;
    TextView countView;
    TextView nameView;
    ProgressMessageHandler taskHolder;
    Toast toast;
    ArchiveResultListener host;
    /**
     * performAction replaces the whole list whenever it is passed a selection. The rename and zip
     * dialogs read element 0, so they need the list to be non-empty, and the zip dialog also calls
     * getFile() on every item.
     */
    List<FileItem> selectedItems;
    Button zipOkButton;
    AlertDialog extractDialog;
    Button extractOkButton;
    /**
     * release calls worker.cancel() on this task and on pendingTask, then sets both fields to
     * null.
     */
    ArchiveTask activeTask;
    DeleteFilesSimpleTask extractTask;
    RenameFileTask deleteTask;
    String pendingName;
    DeleteFilesTask pasteTask;
    int operationType = 0;
    ArchiveTask pendingTask;
    /**
     * Static so that the static countItems can reach the search engine. Every constructor call
     * assigns it again from the activity's application context.
     */
    static Global app;
    RenameTask2 zipTask;
    File targetFile;
    AlertDialog deleteDialog;
    private DrmManagerClient drmClient;
    ProgressDialog progressDialog;
    boolean busy = false;
    AlertDialog newFolderDialog;
    SkyEditText newFolderInput;
    Button newFolderOkButton;
    SkyEditText zipNameInput;
    SkyEditText extractFolderInput;
    AlertDialog renameDialog;
    AlertDialog pasteDialog;
    /**
     * Each watcher is built around this helper and attached to exactly one input: rename to
     * renameInput, new folder to newFolderInput, zip name to zipNameInput, and the extract one to
     * extractFolderInput.
     */
    TextWatcher renameWatcher = new FileNameWatcher(this);
    TextWatcher newFolderWatcher = new FolderNameWatcher(this);
    TextWatcher zipNameWatcher = new ZipNameWatcher(this);
    TextWatcher extractWatcher = new RenameNameWatcher(this);
    SkyEditText renameInput;
    Button renameOkButton;

    /**
     * The activity must implement ArchiveResultListener and its application must be a Global,
     * otherwise the casts throw ClassCastException. app is static, so all instances share it.
     */
    public ContentManageHelper(Activity activity) {
        this.activity = activity;
        // Strings are loaded and shortcut broadcasts are sent through the application context,
        // while dialogs and toasts are built on the activity.
        this.context = activity.getApplicationContext();
        ContentManageHelper.app = (Global)activity.getApplicationContext();
        this.selectedItems = new ArrayList<FileItem>();
        this.host = (ArchiveResultListener)activity;
    }

    /**
     * Maps the operation code given to showPasteProgressDialog to its dialog title: 0 rename, 1
     * delete, 2 zip, 3 extract. Any other code returns 0.
     */
    private int getTitleResId(int action) {
        switch(action) {
            case 0: {
                return R.string.rename;
            }
            case 1: {
                return R.string.delete_dlg_title;
            }
            case 2: {
                return R.string.zip;
            }
            case 3: {
                return R.string.extract;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Returns the absolute path of the parent folder for a local file, or the MTP host's current
     * path for an MTP object. It returns null when the item has neither, and the File case is
     * checked first. For example, /sdcard/Music/a.mp3 gives /sdcard/Music.
     */
    private String getParentPath(FileItem item) {
        String path = null;
        if (item.getFile() != null) {
            path = item.getFile().getParentFile().getAbsolutePath();
        } else if (item.getObjectInfo() != null) {
            path = ContentManageHelper.app.getMtpHost().getPath();
        }
        return path;
    }

    /**
     * Replaces every occurrence of replaceFrom, not only a leading one. For example, src "/a/b/a"
     * with "/a" replaced by "X": the first match is at 0, so "X" is appended and pos becomes 2.
     * The next match is at 4, so "/b" and "X" are appended and pos becomes 6. The search then
     * fails, and pos equals the length, so the result is "X/bX".
     */
    private static String replaceSubstring(String src, String replaceFrom, String replaceTo) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while(true) {
            int found = src.indexOf(replaceFrom, pos);
            if(found < 0) {
                break;
            }

            sb.append(src.substring(pos, found));
            sb.append(replaceTo);
            pos = found + replaceFrom.length();
        }
        // When replaceFrom is non-empty, pos is still 0 only if nothing matched, so src is copied
        // unchanged. Otherwise only the text after the last match, if any, is left to append.
        if(pos == 0) {
            sb.append(src);
        } else if(pos < src.length()) {
            sb.append(src.substring(pos));
        }
        return sb.toString();
    }

    /**
     * Does nothing once activity is null, so this method is still harmless after release.
     */
    void showMessageDialog(int titleResId, int messageResId) {
        if(this.activity != null) {
            new AlertDialog.Builder(this.activity).setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(R.string.ok, new NoOpClickListener(this))
                    .show();
        }
    }

    /**
     * Each code from -6 to -1 shows its own short toast, and only -5 formats targetName into the
     * message, as in "already exists" text naming that file. Any other code, including 0, shows
     * nothing.
     */
    void showErrorToast(int errorCode, String targetName) {
        switch(errorCode) {
            case -6: {
                Toast.makeText(this.activity, this.context.getString(R.string.file_name_error), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case -5: {
                Toast.makeText(this.activity, String.format(this.context.getString(R.string.file_already_exist), targetName), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case -4: {
                Toast.makeText(this.activity, R.string.cant_end_with_dot, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case -3: {
                Toast.makeText(this.activity, R.string.cant_start_with_dot, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case -2: {
                Toast.makeText(this.activity, R.string.input_file_name, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case -1: {
                Toast.makeText(this.activity, R.string.input_name, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    void hideKeyboard(IBinder windowToken) {
        // "input_method" is the string value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager im = (InputMethodManager)this.activity.getSystemService("input_method");
        im.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * When delayed is true, the keyboard request is left to a focus listener that holds the
     * dialog, and state is ignored. Only the immediate branch passes state to showSoftInput, where
     * 1 is InputMethodManager.SHOW_IMPLICIT. Every caller shown here passes delayed as true.
     */
    final void bindDialogInput(SkyEditText editor, int state, AlertDialog dialog, boolean delayed) {
        if(delayed) {
            editor.setOnFocusChangeListener(new DialogFocusListener(this, dialog));
        } else {
            InputMethodManager im = (InputMethodManager)this.activity.getSystemService("input_method");
            im.showSoftInput(editor, state);
        }
    }

    /**
     * Builds the target path from basePath, adding st as a child when it is non-null. For example,
     * "/sdcard/Download" with "Photos" gives /sdcard/Download/Photos, and a null st targets
     * /sdcard/Download itself.
     */
    void startPasteTask(String basePath, String st) {
        targetFile = null;

        if(st != null) {
            targetFile = new File(basePath + "/" + st);
        } else {
            targetFile = new File(basePath);
        }

        // pendingTask must be assigned before the worker starts, because ZipExistCheckRunnable is
        // given this helper, not the task. Operation type 1 is passed with the target built above.
        pendingTask = new ArchiveTask(this, 1, targetFile);
        Thread worker = new Thread(new ZipExistCheckRunnable(this));
        worker.start();
    }

    /**
     * Gives the progress text for the same codes as getTitleResId. Code 0 reuses the rename title
     * string, and unknown codes give 0.
     */
    private int getProgressMessageResId(int what) {
        switch(what) {
            case 0: {
                return R.string.rename;
            }
            case 1: {
                return R.string.deleting;
            }
            case 2: {
                return R.string.zipping;
            }
            case 3: {
                return R.string.extracting;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Counts files, not folders. A plain entry adds 1, and a folder adds element 1 of the search
     * engine's counts for its File, the element that showDetailsDialog treats as files. The folder
     * itself is not counted. For example, two files plus a folder whose counts are {3, 10} give
     * 12.
     */
    static int countItems(List items) {
        int totalCount = 0;
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            FileItem item = (FileItem)iter.next();
            if(item.isDirectory()) {
                int[] count = ContentManageHelper.app.getSearchEngine().getFileCounts(item.getFile());
                totalCount += count[1];
            } else {
                ++totalCount;
            }
        }
        return totalCount;
    }

    /**
     * Returns "" for null, empty or whitespace-only input; otherwise the trimmed text, so "  a b "
     * becomes "a b".
     */
    static String trimOrEmpty(String original) {
        String ret = "";
        if(original != null && original.length() > 0) {
            original = original.trim();
            if(original != null && original.length() > 0) {
                ret = original;
            }
        }
        return ret;
    }

    /**
     * Starts from {0, 0}, which is also the result when the item has neither a File nor object
     * info. MTP counts are read second, so they win if both are present. Element 0 is read as
     * folders and element 1 as files.
     */
    private int[] getItemCounts(FileItem item) {
        int[] count = new int[2];

        if(item.getFile() != null) {
            count = ContentManageHelper.app.getSearchEngine().getFileCounts(item.getFile());
        }

        if(item.getObjectInfo() != null) {
            count = ContentManageHelper.app.getMtpHost().getObjectCounts(item);
        }

        return count;
    }

    /**
     * A directory is sized by the search engine for local files or by the MTP host for objects,
     * and is 0 if it has neither. Any other item unboxes its own getSize(), which must then be
     * non-null.
     */
    private long getItemSize(FileItem item) {
        long size = 0L;
        if(item.isDirectory()) {
            if(item.getFile() != null) {
                size = ContentManageHelper.app.getSearchEngine().getFolderSize(item.getFile().getAbsolutePath());
            } else if(item.getObjectInfo() != null) {
                size = ContentManageHelper.app.getMtpHost().getTotalSize(item);
            }
        } else {
            size = item.getSize().longValue();
        }
        return size;
    }

    /**
     * Builds and shows the dialog only while pasteDialog is null. A repeated call therefore keeps
     * the first title and message even if operationType differs. The progress bar and the count
     * and name views stay in fields after this returns.
     */
    void showPasteProgressDialog(int operationType) {
        if(this.pasteDialog == null) {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.paste_dlg, null);
            TextView messageView = (TextView)view.findViewById(R.id.msg_paste_dlg);
            this.progressBar = (ProgressBar)view.findViewById(R.id.progress_paste_dlg);
            this.countView = (TextView)view.findViewById(R.id.msg_count_paste_dlg);
            this.nameView = (TextView)view.findViewById(R.id.name_paste_dlg);
            String title = this.context.getString(this.getTitleResId(operationType));
            messageView.setText(this.getProgressMessageResId(operationType));
            this.pasteDialog = new AlertDialog.Builder(this.activity)
                    .setTitle(title)
                    .setView(view)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, new CancelClickListener2(this))
                    .create();
            // setCancelable(true) together with this means the back key can cancel the dialog but
            // a touch outside it cannot.
            this.pasteDialog.setCanceledOnTouchOutside(false);
            this.pasteDialog.setOnDismissListener(new DialogDismissListener(this));
            this.pasteDialog.show();
        }
    }

    private void showExtractDialog() {
        // Inflating through this themed wrapper gives the dialog views Holo Light styling whatever
        // the activity's own theme is.
        Context dialogContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
        String currentFolder = new String();
        View zipNameView = ((LayoutInflater)dialogContext.getSystemService("layout_inflater")).inflate(R.layout.unzip_name_dlg, (ViewGroup)this.activity.findViewById(R.id.root_rename));
        TextView message = (TextView)zipNameView.findViewById(R.id.message_rename);
        EditText textEntry = (EditText)zipNameView.findViewById(R.id.input_rename);
        CheckBox createNewFolder = (CheckBox)zipNameView.findViewById(R.id.checkbox_createNewFolder);
        this.extractFolderInput = (SkyEditText)zipNameView.findViewById(R.id.input_folder);
        Button discardBtn = (Button)zipNameView.findViewById(R.id.negativeBtn_rename);
        this.extractOkButton = (Button)zipNameView.findViewById(R.id.positiveBtn_rename);
        this.extractFolderInput.setSkyEditTextId(0);
        // The folder field stays disabled until the create-new-folder checkbox enables it through
        // RenameCheckListener.
        this.extractFolderInput.setEnabled(false);
        this.extractFolderInput.addTextWatcher(this.extractWatcher);
        message.setText(R.string.extract_to);
        textEntry.setText(this.activity.getString(R.string.current_folder));
        this.extractDialog = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.extract)
                .setView(zipNameView)
                .create();

        createNewFolder.setOnCheckedChangeListener(new RenameCheckListener(this, textEntry));
        // Input on the folder name is passed through the search engine's invalid-character and
        // line-break filters, and then a UTF-8 byte length filter built on the activity. The same
        // chain is used on every name field in this class.
        this.extractFolderInput.setFilters(new InputFilter[]{ContentManageHelper.app.getSearchEngine().invalidCharFilter, ContentManageHelper.app.getSearchEngine().lineBreakFilter, new Utf8ByteLengthFilter(this.activity)});
        discardBtn.setOnClickListener(new CloseRenameDialogListener(this));
        // The confirm listener is given the create-new-folder checkbox along with this helper.
        this.extractOkButton.setOnClickListener(new RenameConfirmListener(this, createNewFolder));
        this.extractDialog.show();
    }

    private void showZipDialog() {
        String defaultZipFolder = new String();
        Context dialogContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
        View inflater = ((LayoutInflater)dialogContext.getSystemService("layout_inflater")).inflate(R.layout.zip_name_dlg, (ViewGroup)this.activity.findViewById(R.id.root_rename));
        TextView message = (TextView)inflater.findViewById(R.id.message_rename);
        this.zipNameInput = (SkyEditText)inflater.findViewById(R.id.input_rename);
        Spinner saveSpinner = (Spinner)inflater.findViewById(R.id.spinner_savefolder);
        Button discardBtn = (Button)inflater.findViewById(R.id.negativeBtn_rename);
        this.zipOkButton = (Button)inflater.findViewById(R.id.positiveBtn_rename);
        this.zipNameInput.setSkyEditTextId(0);
        this.zipNameInput.addTextWatcher(this.zipNameWatcher);

        // The save-folder list always starts with the internal storage label. The microSD label is
        // added only when the second external storage reports "mounted", and the OTG label only
        // when storage 0 is enabled and OTG reports "mounted".
        ArrayList array = new ArrayList();
        array.add(this.activity.getString(R.string.internal_toplevel));

        if("mounted".equals(Environment.get2ndExternalStorageState())) {
            array.add(this.activity.getString(R.string.microsd_toplevel));
        }

        if(Global.isStorageEnabled(0) && "mounted".equals(Environment.getOTGStorageState())) {
            array.add(this.activity.getString(R.string.otg_storage_toplevel));
        }

        // Adds the parent folder of each selected item once, skipping the three storage roots,
        // because those already appear as labels.
        Iterator idx = this.selectedItems.iterator();
        String selectedFolder;

        while(idx.hasNext()) {
            FileItem arrayAdapter = (FileItem)idx.next();
            selectedFolder = arrayAdapter.getFile().getParent();
            if(!array.contains(selectedFolder)
                    && !selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getInternalRoot())
                    && !selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getExternalRoot())
                    && !selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getOtgRoot())) {
                array.add(selectedFolder);
            }
        }

        ArrayAdapter spinnerAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, array);
        saveSpinner.setAdapter(spinnerAdapter);
        // Preselects the entry matching the first item's parent folder, mapping a storage root to
        // its label. For example, a first item directly under the internal root selects the
        // internal label.
        selectedFolder = ((FileItem)this.selectedItems.get(0)).getFile().getParent();

        if(selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getInternalRoot())) {
            saveSpinner.setSelection(array.indexOf(this.activity.getString(R.string.internal_toplevel)));
        } else if(selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getExternalRoot())) {
            saveSpinner.setSelection(array.indexOf(this.activity.getString(R.string.microsd_toplevel)));
        } else if(selectedFolder.equals(ContentManageHelper.app.getSearchEngine().getOtgRoot())) {
            saveSpinner.setSelection(array.indexOf(this.activity.getString(R.string.otg_storage_toplevel)));
        } else {
            saveSpinner.setSelection(array.indexOf(selectedFolder));
        }

        message.setText(R.string.insert_zip_name);
        // Starts from "Zip 01", because DecimalFormat "00" pads to two digits, and numbers above
        // 99 print in full, such as "Zip 100".
        String defaultName = "Zip";
        DecimalFormat dec = new DecimalFormat("00");
        int postfix = 1;
        defaultName = String.format(defaultName + " " + dec.format((long)postfix));

        // Pick the first "Zip NN" name that does not exist yet in the current folder
        for(defaultZipFolder = ContentManageHelper.app.getSearchEngine().getCurrentPath(); (new File(defaultZipFolder + "/" + defaultName + ".zip")).exists(); defaultName = String.format("Zip" + " " + dec.format((long)postfix))) {
            ++postfix;
        }

        this.zipNameInput.setText(defaultName);
        // Placing the cursor at the end of the default name lets typing extend it straight away.
        this.zipNameInput.setSelection(this.zipNameInput.getTextLength());
        this.zipDialog = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.zip_name)
                .setView(inflater)
                .create();
        // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the window resizes when
        // the keyboard opens instead of being covered by it.
        this.zipDialog.getWindow().setSoftInputMode(16);
        this.zipDialog.show();
        this.bindDialogInput(this.zipNameInput, 1, this.zipDialog, true);
        // The filters are set after setText, so the generated default name is not passed through
        // them; only later edits are.
        this.zipNameInput.setFilters(new InputFilter[]{ContentManageHelper.app.getSearchEngine().invalidCharFilter, ContentManageHelper.app.getSearchEngine().lineBreakFilter, new Utf8ByteLengthFilter(this.activity)});
        discardBtn.setOnClickListener(new CloseZipDialogListener(this));
        this.zipOkButton.setOnClickListener(new ZipConfirmListener(this, saveSpinner));
    }

    private void showNewFolderDialog() {
        String defaultFolderName = new String();
        String defaultfolder = new String();
        defaultfolder = ContentManageHelper.app.getSearchEngine().getCurrentPath();
        Context dialogContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
        View inflater = ((LayoutInflater)dialogContext.getSystemService("layout_inflater")).inflate(R.layout.newname_dlg, (ViewGroup)this.activity.findViewById(R.id.root_rename));
        TextView message = (TextView)inflater.findViewById(R.id.message_rename);
        this.newFolderInput = (SkyEditText)inflater.findViewById(R.id.input_rename);
        Button discardBtn = (Button)inflater.findViewById(R.id.negativeBtn_rename);
        this.newFolderOkButton = (Button)inflater.findViewById(R.id.positiveBtn_rename);
        this.newFolderInput.setSkyEditTextId(0);
        this.newFolderInput.addTextWatcher(this.newFolderWatcher);
        message.setText(R.string.folder_name);
        int loop;


        // In MTP storage mode, numbering starts at "00" and the name advances while the MTP host
        // already reports an item with it. For example, if "Folder 00" exists and "Folder 01" does
        // not, the result is "Folder 01", taking the folder label from resources.
        if(app.getMtpHost().isStorageMode()) {
            loop = 0;
            do {
                String n = this.context.getString(R.string.folder) + " " + new DecimalFormat("00").format((long) loop);
                defaultFolderName = String.format(n);
                ++loop;
            } while (app.getMtpHost().hasItemNamed(defaultFolderName) == true);
        } else {
            // For local storage, the same numbering is tested with File.exists() under the search
            // engine's current path until a free name is found.
            for (loop = 0; true; ++loop) {
                String e = this.context.getString(R.string.folder) + " " + new DecimalFormat("00").format((long) loop);
                defaultFolderName = String.format(e);
                if (!(new File(ContentManageHelper.app.getSearchEngine().getCurrentPath() + "/" + defaultFolderName)).exists()) {
                    break;
                }
            }
        }
        this.newFolderInput.setText(defaultFolderName);
        this.newFolderInput.setSelection(this.newFolderInput.getTextLength());
        this.newFolderDialog = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.new_folder)
                .setView(inflater)
                .create();
        this.newFolderDialog.getWindow().setSoftInputMode(16);
        this.newFolderDialog.show();
        this.bindDialogInput(this.newFolderInput, 1, this.newFolderDialog, true);
        this.newFolderInput.setFilters(new InputFilter[]{ContentManageHelper.app.getSearchEngine().invalidCharFilter, ContentManageHelper.app.getSearchEngine().lineBreakFilter, new Utf8ByteLengthFilter(this.activity)});
        discardBtn.setOnClickListener(new CancelClickListener(this));
        // The create listener receives the current path as it was read when the dialog opened, not
        // as it is read on confirm.
        this.newFolderOkButton.setOnClickListener(new CreateFolderClickListener(this, defaultfolder));
    }

    private void showRenameDialog() {
        Context dialogContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
        View inflater = ((LayoutInflater)dialogContext.getSystemService("layout_inflater")).inflate(R.layout.rename_dlg, (ViewGroup)this.activity.findViewById(R.id.root_rename));
        this.renameInput = (SkyEditText)inflater.findViewById(R.id.input_rename);
        Button discardBtn = (Button)inflater.findViewById(R.id.negativeBtn_rename);
        this.renameOkButton = (Button)inflater.findViewById(R.id.positiveBtn_rename);
        // Uses only the first selected item, so the selection must hold at least one.
        FileItem fi = (FileItem)this.selectedItems.get(0);
        String defaultName = fi.getName();
        this.renameInput.setSkyEditTextId(0);
        this.renameInput.addTextWatcher(this.renameWatcher);

        if(fi.isDirectory()) {
            this.renameInput.setText(defaultName);
        } else {
            // Files are offered without their extension
            int idx = defaultName.lastIndexOf(".");
            // The cut is at the last dot. "report.final.pdf" offers "report.final", ".nomedia"
            // offers an empty field because the dot is at index 0, and a name with no dot is
            // offered in full.
            if(idx > -1) {
                String temp = defaultName.substring(0, idx);
                this.renameInput.setText(temp);
            } else {
                this.renameInput.setText(defaultName);
            }
        }

        this.renameInput.setSelection(this.renameInput.getTextLength());
        this.renameDialog = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.rename)
                .setView(inflater)
                .create();
        this.renameDialog.getWindow().setSoftInputMode(16);
        this.renameDialog.show();
        this.bindDialogInput(this.renameInput, 1, this.renameDialog, true);
        this.renameInput.setFilters(new InputFilter[]{ContentManageHelper.app.getSearchEngine().invalidCharFilter, ContentManageHelper.app.getSearchEngine().lineBreakFilter, new Utf8ByteLengthFilter(this.activity)});
        discardBtn.setOnClickListener(new CloseDialogClickListener(this));
        this.renameOkButton.setOnClickListener(new RenameClickListener(this));
    }

    private void showDeleteDialog() {
        // The count in the message is the number of selected entries, not the files nested inside
        // folders.
        this.deleteDialog = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.delete)
                .setMessage(String.format(this.context.getString(R.string.delete_n_item), new Object[]{Integer.valueOf(this.selectedItems.size())}))
                .setPositiveButton(R.string.ok, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                .show();
    }

    /**
     * Fills the details layout from the selection. One item shows its name, modified time,
     * location, size and, for folders, contents. Several items show totals and a shared location,
     * with the name and date rows hidden. An empty selection leaves every field as "".
     */
    private void showDetailsDialog() {
        long selSize = 0L;
        String dataModified = "";
        String totalSize = "";
        String itemName = "";
        String contentInfo = "";
        String location = "";
        String itemLocation = new String();
        boolean sameLocation = true;
        int selFile = 0;
        int selFolder = 0;
        View detailsView = ((LayoutInflater)this.context.getSystemService("layout_inflater"))
                .inflate(R.layout.details_dlg, (ViewGroup)this.activity.findViewById(R.id.parent_layout_datails));
        TextView name = (TextView)detailsView.findViewById(R.id.name_details);
        TextView contents = (TextView)detailsView.findViewById(R.id.contents_details);
        TextView size = (TextView)detailsView.findViewById(R.id.size_details);
        TextView modified = (TextView)detailsView.findViewById(R.id.modified_details);
        TextView resolution = (TextView)detailsView.findViewById(R.id.location_details);
        LinearLayout nameLayout = (LinearLayout)detailsView.findViewById(R.id.name_layout_datails);
        LinearLayout contentsLayout = (LinearLayout)detailsView.findViewById(R.id.contents_layout_datails);
        LinearLayout sizeLayout = (LinearLayout)detailsView.findViewById(R.id.size_layout_datails);
        LinearLayout dateLayout = (LinearLayout)detailsView.findViewById(R.id.date_layout_datails);
        if(this.selectedItems.size() == 1) {
            FileItem value = (FileItem)this.selectedItems.get(0);
            itemName = itemName + value.getName();
            // The modified time is printed with the user's date format and time format joined by a
            // space, both taken from the context.
            Date date = new Date(value.getDateModified().longValue());
            dataModified = dataModified + DateFormat.getDateFormat(this.context).format(date) + " "
                    + DateFormat.getTimeFormat(this.context).format(date);
            itemLocation = this.getParentPath(value);
            // The roots are tested in order external, internal, OTG, and the first prefix that
            // matches is rewritten into a labelled form through replaceSubstring. The MTP host
            // path is used only when no root matched and storage mode is on.
            if(itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getExternalRoot())) {
                location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getExternalRoot(), String.format(this.context.getString(R.string.external_pathform), ContentManageHelper.app.getSearchEngine().getExternalRoot()));
            } else if(itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getInternalRoot())) {
                location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getInternalRoot(), String.format(this.context.getString(R.string.internal_pathform), ContentManageHelper.app.getSearchEngine().getInternalRoot()));
            } else if(itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getOtgRoot())) {
                location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getOtgRoot(), String.format(this.context.getString(R.string.otg_pathform), ContentManageHelper.app.getSearchEngine().getOtgRoot()));
            } else if(ContentManageHelper.app.getMtpHost().isStorageMode()) {
                location = ContentManageHelper.app.getMtpHost().getPath();
            }

            // Unlike the multi-item branch, a single folder does not count itself. A folder with
            // counts {2, 5} reads "5 files, 2 folders".
            if(value.isDirectory()) {
                int[] itemCounts = this.getItemCounts(value);
                selFolder += itemCounts[0];
                selFile += itemCounts[1];
                selSize += this.getItemSize(value);
                totalSize = totalSize + CapacityView.formatSize(selSize);
                contentInfo = contentInfo + selFile + " " + this.context.getString(R.string.files) + ", " + selFolder + " " + this.context.getString(R.string.folders);
            } else {
                // Local files use formatSize and MTP objects use formatSizeCompact. An item with
                // neither leaves totalSize empty, and that hides the size row.
                if(value.getFile() != null) {
                    totalSize = totalSize + CapacityView.formatSize(value.getSize().longValue());
                } else if(value.getObjectInfo() != null) {
                    totalSize = totalSize + CapacityView.formatSizeCompact(value.getSize().longValue());
                }

                if(totalSize.equals("")) {
                    sizeLayout.setVisibility(View.GONE);
                }

                contentsLayout.setVisibility(View.GONE);
            }
        } else if(this.selectedItems.size() > 1) {
            Iterator iter = this.selectedItems.iterator();

            while(iter.hasNext()) {
                FileItem value = (FileItem)iter.next();
                // Each selected folder counts itself as well as its nested folders. For example,
                // one folder with counts {2, 5} plus three files totals 3 folders and 8 files.
                if(value.isDirectory()) {
                    ++selFolder;
                    int[] itemCounts = this.getItemCounts(value);
                    selFolder += itemCounts[0];
                    selFile += itemCounts[1];
                    selSize += this.getItemSize(value);
                } else {
                    selSize += value.getSize().longValue();
                    ++selFile;
                }

                // An empty itemLocation marks that no parent has been recorded yet. Any later item
                // with a different parent clears sameLocation.
                if(itemLocation.length() == 0) {
                    itemLocation = this.getParentPath(value);
                } else if(!itemLocation.equals(this.getParentPath(value))) {
                    sameLocation = false;
                }
            }

            if(sameLocation) {
                if(itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getExternalRoot())) {
                    location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getExternalRoot(), String.format(this.context.getString(R.string.external_pathform), ContentManageHelper.app.getSearchEngine().getExternalRoot()));
                } else if(itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getInternalRoot())) {
                    location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getInternalRoot(), String.format(this.context.getString(R.string.internal_pathform), ContentManageHelper.app.getSearchEngine().getInternalRoot()));
                } else if(Global.isStorageEnabled(0) && itemLocation.startsWith(ContentManageHelper.app.getSearchEngine().getOtgRoot())) {
                    location = location + replaceSubstring(itemLocation, ContentManageHelper.app.getSearchEngine().getOtgRoot(), String.format(this.context.getString(R.string.otg_pathform), ContentManageHelper.app.getSearchEngine().getOtgRoot()));
                }
            } else {
                // Selections that span several parent folders show "-" as their location.
                location = location + "-";
            }

            totalSize = totalSize + CapacityView.formatSize(selSize);
            contentInfo = contentInfo + selFile + " " + this.context.getString(R.string.files) + ", " + selFolder + " " + this.context.getString(R.string.folders);
            nameLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
        }

        name.setText(itemName);
        contents.setText(contentInfo);
        size.setText(totalSize);
        modified.setText(dataModified);
        resolution.setText(location);
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.details)
                .setView(detailsView)
                .setPositiveButton(R.string.ok, new NoOpDialogListener(this))
                .show();
    }

    /**
     * Broadcasts one launcher install request for each selected item. A folder opens MainView at
     * its path, a regular file with extension "zip" opens ShortcutFileActor with its path, and any
     * other item gets a VIEW intent built from its file Uri and MIME type.
     */
    private void createShortcuts() {
        Iterator iter = this.selectedItems.iterator();
        while(iter.hasNext()) {
            FileItem info = (FileItem)iter.next();
            Intent shortcutIntent = null;
            if(info.isDirectory()) {
                shortcutIntent = new Intent(this.context, MainView.class);
                shortcutIntent.setAction("android.intent.action.MAIN");
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                shortcutIntent.setFlags(337641472);
                shortcutIntent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", info.getFile().getAbsolutePath());
            } else if(info.isRegularFile() && info.getExtension().equals("zip")) {
                shortcutIntent = new Intent(this.context, ShortcutFileActor.class);
                shortcutIntent.setAction("android.intent.action.MAIN");
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                shortcutIntent.setFlags(337641472);
                shortcutIntent.putExtra("com.almero.filemanager.FileManager.APPLICATION_EXCUTE", info.getFile().getAbsolutePath());
            } else {
                Uri name = Uri.fromFile(info.getFile());
                shortcutIntent = new Intent();
                shortcutIntent.setAction("android.intent.action.VIEW");
                shortcutIntent.setDataAndType(name, info.getMimeType());
            }

            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra("android.intent.extra.shortcut.NAME", info.getName());
            // The "duplicate" extra set to false asks the launcher not to add a second shortcut
            // with the same name.
            installIntent.putExtra("duplicate", false);
            installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            // Folders always use the bundled folder drawable. Other items prefer the thumbnail
            // held in the search session's memory cache under FileUtils.buildCacheKey, scaled to
            // 64 by 64, and fall back to the application's icon for the extension.
            if(info.isDirectory()) {
                installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this.context, R.drawable.shortcut_folder_144));
            } else {
                String imageKey = FileUtils.buildCacheKey(info);
                Bitmap icon = ContentManageHelper.app.getSearchSession().getFromMemory(imageKey);
                if(icon != null) {
                    final int shortcutIconSize = 64;
                    Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, shortcutIconSize, shortcutIconSize, true);
                    installIntent.putExtra("android.intent.extra.shortcut.ICON", scaledIcon);
                } else {
                    installIntent.putExtra("android.intent.extra.shortcut.ICON", ContentManageHelper.app.getFileIcon(info.getExtension()));
                }
            }
            this.context.sendBroadcast(installIntent);
        }
    }

    /**
     * Shows a confirmation whose OK and cancel buttons are each handed this helper.
     */
    final void showSameFilenameDialog() {
        new AlertDialog.Builder(this.activity).setTitle(R.string.extract)
                .setMessage(R.string.same_filename)
                .setNegativeButton(R.string.cancel, new IgnoreClickListener2(this))
                .setPositiveButton(R.string.ok, new DeleteConfirmClickListener(this))
                .show();
    }

    /**
     * Dismisses each name or delete dialog that exists and sets its field to null, so calling this
     * twice is harmless. The paste progress dialog is left open and is closed only by release.
     */
    public void dismissDialogs() {
        if(this.renameDialog != null) {
            this.renameDialog.dismiss();
            this.renameDialog = null;
        }

        if(this.zipDialog != null) {
            this.zipDialog.dismiss();
            this.zipDialog = null;
        }

        if(this.extractDialog != null) {
            this.extractDialog.dismiss();
            this.extractDialog = null;
        }

        if(this.newFolderDialog != null) {
            this.newFolderDialog.dismiss();
            this.newFolderDialog = null;
        }

        if(this.deleteDialog != null) {
            this.deleteDialog.dismiss();
            this.deleteDialog = null;
        }
    }

    /**
     * Action codes run from 0 to 9, and any other code does nothing. A null selection keeps the
     * previous one in selectedItems.
     */
    public void performAction(int actionType, List selection) {
        if(selection != null) {
            this.selectedItems.clear();
            this.selectedItems.addAll(selection);
        }

        switch(actionType) {
            case 0: {
                this.showDetailsDialog();
                break;
            }
            case 1: {
                Intent callApp = new Intent(this.activity, CapacityView.class);
                this.activity.startActivity(callApp);
                break;
            }
            case 2: {
                Intent intent = new Intent(this.activity, SettingView.class);
                // The settings screen is started with request code 1000, so its result comes back
                // to the activity's onActivityResult under that code.
                this.activity.startActivityForResult(intent, 1000);
                break;
            }
            case 3: {
                // Shares the current selection through ShareHelper together with the drmClient
                // field.
                ShareHelper.shareFiles(this.activity, this.selectedItems, this.drmClient);
                break;
            }
            case 4: {
                this.showDeleteDialog();
                break;
            }
            case 5: {
                this.showRenameDialog();
                break;
            }
            case 6: {
                this.showZipDialog();
                break;
            }
            case 7: {
                this.showExtractDialog();
                break;
            }
            case 8: {
                this.showNewFolderDialog();
                break;
            }
            case 9: {
                this.createShortcuts();
                break;
            }
        }

    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Tears the helper down: open dialogs go first, then each task that exists is stopped, then
     * the paste dialog, toast, context and activity references are dropped.
     */
    public void release() {
        this.dismissDialogs();
        if(this.deleteTask != null) {
            // The four flag-based tasks only get cancelRequested or stopRequested set to true,
            // while the two ArchiveTask fields have their worker cancelled and are cleared.
            this.deleteTask.cancelRequested = true;
        }

        if(this.pasteTask != null) {
            this.pasteTask.cancelRequested = true;
        }

        if(this.zipTask != null) {
            this.zipTask.stopRequested = true;
        }

        if(this.extractTask != null) {
            this.extractTask.cancelRequested = true;
        }

        if(this.activeTask != null) {
            this.activeTask.worker.cancel();
            this.activeTask = null;
        }

        if(this.pendingTask != null) {
            this.pendingTask.worker.cancel();
            this.pendingTask = null;
        }

        if(this.pasteDialog != null) {
            this.pasteDialog.dismiss();
            this.pasteDialog = null;
        }

        if(this.toast != null) {
            this.toast = null;
        }

        // Once context and activity are null, showMessageDialog is the only method here that
        // checks for this. The static app reference is kept.
        if(this.context != null) {
            this.context = null;
        }

        if(this.activity != null) {
            this.activity = null;
        }
    }
}
