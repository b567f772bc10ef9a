/*
 * Deletes the selected items through the search engine on a background thread and shows progress
 * in the helper's dialog. The engine's delete receives this task, so it can call incrementProgress
 * and reportProgress while it works. The bar follows progressDone against the countItems total,
 * while the label counts deleted top-level items. onPostExecute notifies the host, closes the
 * dialog, toasts the count and, for one MainView collection, clears list checks.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

public class DeleteFilesTask extends AsyncTask {
    public boolean cancelRequested;
    private String currentName;
    final ContentManageHelper owner;
    private int itemCount;
    private int deletedCount;
    /**
     * Set from countItems once the background work starts; the bar divides by it.
     */
    private int progressMax;
    private int progressDone;

    public DeleteFilesTask(ContentManageHelper owner) {
        super();
        this.itemCount = 0;
        this.deletedCount = 0;
        this.progressMax = 0;
        this.progressDone = 0;
        this.owner = owner;
    }

    protected Void deleteFiles(Void... avoid) {
        if (this.itemCount > 0) {
            this.progressMax = ContentManageHelper.countItems(this.owner.selectedItems);
            for (FileItem currentItem : (List<FileItem>) this.owner.selectedItems) {
                if (isCancelled() || this.cancelRequested) {
                    break;
                }
                this.currentName = currentItem.getName();
                // A return of -1 marks a failed delete, which is neither counted nor published.
                if (ContentManageHelper.app.getSearchEngine().delete(this, currentItem) != -1) {
                    this.deletedCount++;
                    // Per-item progress is published only when the app reports itself dirty;
                    // otherwise the display moves only when reportProgress is called.
                    if (ContentManageHelper.app.isDirty()) {
                        publishProgress(new Void[0]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Public so that the code holding this task, which delete receives, can advance the bar's
     * numerator; nothing shows until progress is published.
     */
    public void incrementProgress() {
        this.progressDone++;
    }

    protected void finishDelete(Void result) {
        super.onPostExecute(result);
        this.owner.host.onResult(1, null, true);
        if (this.owner.pasteDialog != null) {
            this.owner.pasteDialog.dismiss();
            this.owner.pasteDialog = null;
        }
        if (this.owner.activity != null && this.owner.context != null) {
            Toast.makeText(this.owner.activity, String.format(this.owner.context.getString(R.string.n_file_deleted), this.deletedCount), Toast.LENGTH_SHORT).show();
        }
        // Checks are cleared only for a MainView whose collection equals 7; other activities and
        // collections keep them.
        if (this.owner.activity instanceof MainView && ((MainView) this.owner.activity).collection == 7) {
            ((MainView) this.owner.activity).clearListChecks();
        }
        this.owner.pasteTask = null;
    }

    public void reportProgress() {
        publishProgress(new Void[0]);
    }

    protected void updateProgressUi(Void... values) {
        super.onProgressUpdate(values);
        // The label counts top-level items, e.g. "2/8", while the bar uses
        // progressDone/progressMax, e.g. 15*100/60 = 25.
        this.owner.countView.setText(String.format("%d", this.deletedCount) + "/" + this.itemCount);
        this.owner.nameView.setText(this.currentName);
        if (this.owner.progressBar != null) {
            if (this.progressMax != 0) {
                this.owner.progressBar.setProgress((this.progressDone * 100) / this.progressMax);
            } else {
                this.owner.progressBar.setProgress(0);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // Needs a Void[] from execute, because the cast fails on a plain Object[].
        return deleteFiles((Void[]) arg0);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishDelete((Void) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.owner.activity instanceof MainView) {
            ((MainView) this.owner.activity).clearAdapters();
        }
        this.owner.showPasteProgressDialog(1);
        // Read on the UI thread before doInBackground, which fixes the label's total at launch.
        this.itemCount = this.owner.selectedItems.size();
        this.deletedCount = 0;
        this.cancelRequested = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgressUi((Void[]) values);
    }
}
