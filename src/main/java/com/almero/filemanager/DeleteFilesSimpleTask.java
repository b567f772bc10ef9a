/*
 * Deletes the selected items one at a time through the MTP host on a background thread, while a
 * progress dialog shows a count, the current name and a percentage. onPreExecute reads the
 * selection size on the UI thread. The loop publishes after each successful delete. onPostExecute
 * reports back to the host, closes the dialog and toasts the number deleted.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.util.List;

public class DeleteFilesSimpleTask extends AsyncTask {
    /**
     * Set by the cancel and dismiss listeners and checked before each item, so the item being
     * deleted still finishes.
     */
    public boolean cancelRequested;
    private String currentName;
    final ContentManageHelper owner;
    private int itemCount;
    private int deletedCount;

    public DeleteFilesSimpleTask(ContentManageHelper owner) {
        super();
        this.itemCount = 0;
        this.deletedCount = 0;
        this.owner = owner;
    }

    /**
     * Returns null in every case; with an empty selection, as counted in onPreExecute, nothing is
     * touched.
     */
    protected Void deleteFiles(Void... avoid) {
        if (this.itemCount > 0) {
            for (FileItem currentItem : (List<FileItem>) this.owner.selectedItems) {
                if (isCancelled() || this.cancelRequested) {
                    break;
                }
                this.currentName = currentItem.getName();
                // Only the MTP branch runs this task (DeleteConfirmListener): the item is a device object.
                if (ContentManageHelper.app.getMtpHost().deleteItem(currentItem)) {
                    // Failed deletes are neither counted nor published, so the label and bar
                    // advance only on success.
                    this.deletedCount++;
                    publishProgress(new Void[0]);
                }
            }
        }
        return null;
    }

    protected void finishDelete(Void result) {
        super.onPostExecute(result);
        // Passes true however many items failed; the toast below carries the real count.
        this.owner.host.onResult(1, null, true);
        if (this.owner.pasteDialog != null) {
            this.owner.pasteDialog.dismiss();
            this.owner.pasteDialog = null;
        }
        if (this.owner.activity != null) {
            Toast.makeText(this.owner.activity, String.format(this.owner.context.getString(R.string.n_file_deleted), this.deletedCount), Toast.LENGTH_SHORT).show();
        }
        this.owner.extractTask = null;
    }

    protected void updateProgressUi(Void... values) {
        super.onProgressUpdate(values);
        // With 3 of 4 deleted, this shows "3/4" and sets the bar to 3*100/4 = 75.
        this.owner.countView.setText(String.format("%d", this.deletedCount) + "/" + this.itemCount);
        this.owner.nameView.setText(this.currentName);
        if (this.owner.progressBar != null) {
            if (this.itemCount != 0) {
                this.owner.progressBar.setProgress((this.deletedCount * 100) / this.itemCount);
            } else {
                this.owner.progressBar.setProgress(0);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The raw AsyncTask hands over an Object[]; this cast holds only when the caller passes
        // execute a Void[], such as new Void[0].
        return deleteFiles((Void[]) arg0);
    }

    /**
     * Only AsyncTask.cancel leads here instead of onPostExecute; stopping through cancelRequested
     * still ends in finishDelete.
     */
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
        // Captured on the UI thread before doInBackground starts, which fixes the label's total at
        // launch.
        this.itemCount = this.owner.selectedItems.size();
        this.deletedCount = 0;
        this.cancelRequested = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgressUi((Void[]) values);
    }
}
