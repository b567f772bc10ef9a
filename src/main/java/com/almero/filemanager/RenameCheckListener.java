/*
 * Toggles the extract dialog's folder-name field from a checkbox. Checking the box enables the
 * field and fills it with the first selected item's name minus its last extension. It then selects
 * all the text, focuses the field and binds it to the dialog. Unchecking clears the field and
 * returns focus to the other input.
 */
package com.almero.filemanager;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.almero.filemanager.search.engine.FileItem;

class RenameCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ContentManageHelper owner;
    private final EditText nameInput;

    RenameCheckListener(ContentManageHelper contentmanagehelper, EditText edittext) {
        this.owner = contentmanagehelper;
        this.nameInput = edittext;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        this.owner.extractFolderInput.setEnabled(flag);
        if (flag) {
            String s1 = ((FileItem) this.owner.selectedItems.get(0)).getName();
            // Cuts at the last dot, so "backup.tar.gz" becomes "backup.tar".
            this.owner.extractFolderInput.setText(s1.substring(0, s1.lastIndexOf(".")));
            this.owner.extractFolderInput.setSelectionRange(0, this.owner.extractFolderInput.getTextLength());
            this.owner.extractFolderInput.requestFocus();
            this.owner.bindDialogInput(this.owner.extractFolderInput, 1, this.owner.extractDialog, false);
        } else {
            this.owner.extractFolderInput.setText("");
            this.nameInput.requestFocus();
        }
    }
}
