/*
 * Confirms the zip dialog. It turns the chosen location into a directory, builds the name plus
 * ".zip" and validates it. It then closes the dialog and refuses a file that already exists.
 * Otherwise it starts an ArchiveTask whose total comes from countItems over the selection.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.Spinner;

import java.io.File;

class ZipConfirmListener implements View.OnClickListener {
    final ContentManageHelper owner;
    private final Spinner pathSpinner;

    ZipConfirmListener(ContentManageHelper contentmanagehelper, Spinner spinner) {
        this.owner = contentmanagehelper;
        this.pathSpinner = spinner;
    }

    public void onClick(View view) {
        String basePath = (String) this.pathSpinner.getSelectedItem();
        // The three storage labels map to engine roots; any other spinner entry is used as a path
        // as it stands.
        if (basePath.equals(this.owner.activity.getString(R.string.internal_toplevel))) {
            basePath = ContentManageHelper.app.getSearchEngine().getInternalRoot();
        } else if (basePath.equals(this.owner.activity.getString(R.string.microsd_toplevel))) {
            basePath = ContentManageHelper.app.getSearchEngine().getExternalRoot();
        } else if (basePath.equals(this.owner.activity.getString(R.string.otg_storage_toplevel))) {
            basePath = ContentManageHelper.app.getSearchEngine().getOtgRoot();
        }
        String baseName = ContentManageHelper.trimOrEmpty(this.owner.zipNameInput.getText().toString());
        String zipFileName = baseName + ".zip";
        int result = ContentManageHelper.app.checkNewFileName(basePath, zipFileName);
        // A validation failure shows the toast for that code and leaves the dialog open for a new
        // name.
        if (result != 0) {
            this.owner.showErrorToast(result, zipFileName);
            return;
        }
        this.owner.hideKeyboard(this.owner.zipNameInput.getWindowToken());
        this.owner.zipDialog.dismiss();
        this.owner.zipDialog = null;
        // For example, the name "docs" under root R gives R/docs.zip.
        File suffix = new File(basePath + File.separator + zipFileName);
        // This check runs after the dialog is gone, so an existing file means the user must reopen
        // the dialog to pick another name.
        if (suffix.exists()) {
            this.owner.showErrorToast(-5, zipFileName);
            return;
        }
        this.owner.activeTask = new ArchiveTask(this.owner, 0, suffix);
        this.owner.activeTask.setTotal(ContentManageHelper.countItems(this.owner.selectedItems));
        this.owner.activeTask.execute(new Void[0]);
    }
}
