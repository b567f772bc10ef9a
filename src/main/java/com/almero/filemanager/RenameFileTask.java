/*
 * Renames every selected item to one new base name on a background thread, adding a counter to
 * each item after the first and keeping file extensions. onPreExecute records the selection size
 * and opens the progress dialog. renameFile walks the selection and stops at the first clash or
 * failure. finishRename closes the dialog, toasts the outcome and reports success or failure to
 * the host. Renames made before a stop are kept.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.List;

public class RenameFileTask extends AsyncTask {
    public boolean cancelRequested;
    final ContentManageHelper owner;
    private String newName;
    final int resultError;
    final int resultOk;
    final int resultExists;

    private int pendingCount;
    private int renamedCount;
    private int entryCount;
    private int unusedIndex;

    public RenameFileTask(ContentManageHelper owner) {
        super();
        this.owner = owner;
        this.resultError = -1;
        this.resultOk = 0;
        this.resultExists = 1;
        this.pendingCount = 0;
        this.renamedCount = 0;
        this.entryCount = 0;
        this.unusedIndex = 0;
    }

    // Returns 1 when a target name already exists, -1 when a rename fails, 0 otherwise
    protected Integer renameFile(String... stringArrays) {
        int returnCode = 0;
        int index;
        String counterSuffix = new String();
        if (this.pendingCount > 0) {
            // The new base name arrives as the first execute argument, so execute must receive a
            // String[] holding it.
            this.newName = stringArrays[0];
            this.entryCount = ContentManageHelper.countItems(this.owner.selectedItems);
            // Published once before the loop, so the dialog shows 0/n and the new name before the
            // first rename.
            publishProgress(new Void[0]);
            for (FileItem currentItem : (List<FileItem>) this.owner.selectedItems) {
                if (isCancelled() || this.cancelRequested) {
                    break;
                }
                // The suffix comes from the count of renames done so far: with base "photo",
                // a.jpg, b.jpg and folder c become photo.jpg, photo(1).jpg and photo(2).
                if (this.renamedCount == 0) {
                    counterSuffix = "";
                } else {
                    counterSuffix = String.format("(%d)", this.renamedCount);
                }
                String extSuffix = new String();
                // Only regular files with a non-empty extension keep it; folders and extensionless
                // files get the bare name.
                if (currentItem.getFile().isFile() && currentItem.getExtension() != null && !currentItem.getExtension().isEmpty()) {
                    extSuffix = "." + currentItem.getExtension();
                } else {
                    extSuffix = new String();
                }
                String filePath = currentItem.getFile().getAbsolutePath();
                // Keeps the path up to and including the last slash, so /sdcard/a.jpg yields
                // /sdcard/.
                String parentPath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
                File destinationFile = new File(parentPath + this.newName + counterSuffix + extSuffix);
                // A clash stops the loop before this item is renamed; items already renamed stay
                // renamed.
                if (destinationFile.exists()) {
                    returnCode = 1;
                    break;
                }
                index = ContentManageHelper.app.getSearchEngine().rename(currentItem.getFile(), this.newName + counterSuffix + extSuffix);
                // Any non-zero engine result counts as failure and ends the loop with -1.
                if (index == 0) {
                    this.renamedCount++;
                    publishProgress(new Void[0]);
                } else {
                    returnCode = -1;
                    break;
                }
            }
        } else {
            returnCode = 0;
        }
        return returnCode;
    }

    protected void finishRename(Integer result) {
        boolean isSuccessful = true;
        super.onPostExecute(result);
        if (this.owner.pasteDialog != null) {
            this.owner.pasteDialog.dismiss();
            this.owner.pasteDialog = null;
        }
        // Maps the renameFile code to a toast; the clash message shows the base name, not the full
        // clashing file name.
        if (result.intValue() == 1) {
            isSuccessful = false;
            if (this.owner.activity != null) {
                Toast.makeText(this.owner.activity, String.format(this.owner.activity.getString(R.string.file_already_exist), this.newName), Toast.LENGTH_SHORT).show();
            }
        } else if (result.intValue() == -1) {
            isSuccessful = false;
            if (this.owner.activity != null) {
                Toast.makeText(this.owner.activity, this.owner.activity.getString(R.string.file_name_error), Toast.LENGTH_SHORT).show();
            }
        } else if (this.owner.activity != null) {
            Toast.makeText(this.owner.activity, String.format(this.owner.activity.getString(R.string.n_renamed), this.renamedCount), Toast.LENGTH_SHORT).show();
        }
        // The host hears false after a clash or failure and true otherwise, including after a
        // flag-driven stop.
        this.owner.host.onResult(0, null, isSuccessful);
        this.renamedCount = 0;
        this.owner.deleteTask = null;
    }

    protected void updateProgressUi(Void... values) {
        super.onProgressUpdate(values);
        // With 3 of 4 renamed, this shows "3/4" and sets the bar to 3*100/4 = 75.
        this.owner.countView.setText(String.format("%d", this.renamedCount) + "/" + this.pendingCount);
        this.owner.nameView.setText(this.newName);
        if (this.owner.progressBar != null) {
            if (this.entryCount != 0) {
                this.owner.progressBar.setProgress((this.renamedCount * 100) / this.pendingCount);
            } else {
                this.owner.progressBar.setProgress(0);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The cast holds only when execute receives a String[].
        return renameFile((String[]) arg0);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishRename((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.owner.activity instanceof MainView) {
            ((MainView) this.owner.activity).clearAdapters();
        }
        this.owner.showPasteProgressDialog(0);
        // Read on the UI thread before renameFile runs; a count of zero makes renameFile return 0
        // at once.
        this.pendingCount = this.owner.selectedItems.size();
        this.renamedCount = 0;
        this.cancelRequested = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgressUi((Void[]) values);
    }
}
