/*
 * Guards the rename field against special code points. The text before each edit is saved, and an
 * edit that introduces such code points is reverted with a toast. The OK button is enabled only
 * while the field is non-empty.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class FileNameWatcher implements TextWatcher {
    final ContentManageHelper owner;

    FileNameWatcher(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (Global.hasSpecialCodePoint(editable)) {
            // Puts back the text saved in beforeTextChanged and moves the cursor to its end.
            owner.renameInput.setText(owner.pendingName);
            owner.renameInput.setSelection(owner.renameInput.getTextLength());
            if (owner.renameInput.getText().length() < 1) {
            	owner.renameInput.setUndoButton(0);
            }
            // The toast is created once and reused, so repeated rejections update one toast
            // instead of making new ones.
            if (owner.toast == null) {
            	owner.toast = Toast.makeText(owner.activity, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            if (owner.toast != null) {
            	owner.toast.setText(R.string.file_name_emoji);
            	owner.toast.show();
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    	owner.pendingName = charsequence.toString();
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (owner.renameInput.getText().length() > 0)
        	owner.renameOkButton.setEnabled(true);
        else
        	owner.renameOkButton.setEnabled(false);
    }
}
