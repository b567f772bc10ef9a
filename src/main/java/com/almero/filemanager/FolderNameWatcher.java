/*
 * Guards the new-folder name field. The text as it was before each edit is saved. An edit that
 * adds a special code point is rolled back, with a toast. The OK button is enabled only while the
 * field holds text.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class FolderNameWatcher implements TextWatcher {
    final ContentManageHelper owner;

    FolderNameWatcher(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void afterTextChanged(Editable editable) {
        // The setText below re-enters this watcher, but the restored text already passed this
        // check, so the rollback stops after one round.
        if (Global.hasSpecialCodePoint(editable)) {
            this.owner.newFolderInput.setText(this.owner.pendingName);
            this.owner.newFolderInput.setSelection(this.owner.newFolderInput.getTextLength());
            if (this.owner.newFolderInput.getText().length() < 1) {
                this.owner.newFolderInput.setUndoButton(0);
            }
            if (this.owner.toast == null) {
                // One toast is kept on the helper and its text is reset, so rapid rejections reuse
                // it instead of creating several.
                owner.toast = Toast.makeText(this.owner.activity, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            if (this.owner.toast != null) {
                this.owner.toast.setText(R.string.file_name_emoji);
                this.owner.toast.show();
            }
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        // pendingName is a shared owner field that the other name watchers also write; only the
        // field being edited updates it.
        this.owner.pendingName = charsequence.toString();
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (this.owner.newFolderInput.getText().length() > 0) {
            this.owner.newFolderOkButton.setEnabled(true);
        } else {
            this.owner.newFolderOkButton.setEnabled(false);
        }
    }
}
