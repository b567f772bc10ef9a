/*
 * Confirms the extract dialog. When its checkbox is on, the typed folder name is first validated
 * against the first selected item's directory. It then shows a spinner, starts the helper's paste
 * task into that directory and closes the dialog.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import com.almero.filemanager.search.engine.FileItem;

class RenameConfirmListener implements View.OnClickListener {
    final ContentManageHelper owner;
    private final CheckBox checkBox;

    RenameConfirmListener(ContentManageHelper contentmanagehelper, CheckBox checkbox) {
        this.owner = contentmanagehelper;
        this.checkBox = checkbox;
    }

    public void onClick(View view) {
        int result;
        FileItem baseItem = (FileItem) this.owner.selectedItems.get(0);
        // Replaced on every confirmation, before any early return.
        this.owner.taskHolder = new ProgressMessageHandler(this.owner);
        String baseName;
        if (this.checkBox.isChecked()) {
            baseName = ContentManageHelper.trimOrEmpty(this.owner.extractFolderInput.getText().toString());
            result = ContentManageHelper.app.checkNewFileName(baseItem.getFile().getParent(), this.owner.extractFolderInput.getText().toString());
            // A non-zero result shows an error toast for the name and returns with the dialog
            // still open for correction.
            if (result != 0) {
                this.owner.showErrorToast(result, baseName);
                return;
            }
        } else {
            // With the box unchecked, no folder name is passed to startPasteTask.
            baseName = null;
        }
        if (this.owner.progressDialog == null) {
            this.owner.progressDialog = ProgressDialog.show(this.owner.activity, "", this.owner.activity.getString(R.string.waiting), true);
        }
        this.owner.startPasteTask(baseItem.getFile().getParent(), baseName);
        this.owner.extractDialog.dismiss();
        this.owner.extractDialog = null;
    }
}
