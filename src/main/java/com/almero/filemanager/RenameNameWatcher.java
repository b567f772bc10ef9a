/*
 * Guards the extract folder-name field. The text as it was before each edit is saved. An edit that
 * adds a special code point is rolled back, with a toast. The extract OK button is enabled only
 * while the field holds text.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class RenameNameWatcher implements TextWatcher {
    final ContentManageHelper owner;

    RenameNameWatcher(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void afterTextChanged(Editable editable) {
        // The setText below re-enters this watcher, but the restored text already passed this
        // check, so the rollback ends after one round and the cursor lands at the end.
        if (Global.hasSpecialCodePoint(editable)) {
            this.owner.extractFolderInput.setText(this.owner.pendingName);
            this.owner.extractFolderInput.setSelection(this.owner.extractFolderInput.getTextLength());
            if (this.owner.extractFolderInput.getText().length() < 1) {
                this.owner.extractFolderInput.setUndoButton(0);
            }
            if (this.owner.toast == null) {
                // The toast lives on the helper and is shared with the other watchers; it is
                // created once and its text is reset on every rejection.
                this.owner.toast = Toast.makeText(this.owner.activity, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            if (this.owner.toast != null) {
                this.owner.toast.setText(R.string.file_name_emoji);
                this.owner.toast.show();
            }
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Writes the shared pendingName field; only the field currently being edited fires this
        // watcher.
        this.owner.pendingName = charsequence.toString();
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (this.owner.extractFolderInput.getText().length() > 0) {
            this.owner.extractOkButton.setEnabled(true);
        } else {
            this.owner.extractOkButton.setEnabled(false);
        }
    }
}
