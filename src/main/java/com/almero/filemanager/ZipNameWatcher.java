/*
 * Guards the zip-name field. The text as it was before each edit is saved. An edit that adds a
 * special code point is rolled back, with a toast. The zip OK button is enabled only while the
 * field holds text.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class ZipNameWatcher implements TextWatcher {
    final ContentManageHelper owner;

    ZipNameWatcher(ContentManageHelper contentmanagehelper) {
        this.owner = contentmanagehelper;
    }

    public void afterTextChanged(Editable editable) {
        // The setText below re-enters this watcher, but the restored text already passed this
        // check, so only one rollback happens.
        if (Global.hasSpecialCodePoint(editable)) {
            this.owner.zipNameInput.setText(this.owner.pendingName);
            this.owner.zipNameInput.setSelection(this.owner.zipNameInput.getTextLength());
            if (this.owner.zipNameInput.getText().length() < 1) {
                this.owner.zipNameInput.setUndoButton(0);
            }
            if (this.owner.toast == null) {
                // The shared helper toast is created once and then reused, with its text reset,
                // for each rejection.
                this.owner.toast = Toast.makeText(this.owner.activity, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            if (this.owner.toast != null) {
                this.owner.toast.setText(R.string.file_name_emoji);
                this.owner.toast.show();
            }
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Writes the pendingName field shared with the other name watchers; only the field being
        // edited fires this watcher.
        this.owner.pendingName = charsequence.toString();
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (this.owner.zipNameInput.getText().length() > 0) {
            this.owner.zipOkButton.setEnabled(true);
        } else {
            this.owner.zipOkButton.setEnabled(false);
        }
    }
}
