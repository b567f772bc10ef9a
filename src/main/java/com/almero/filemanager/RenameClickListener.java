/*
 * Confirms the rename dialog. It checks the new name in the current folder, closes the dialog, and
 * starts a rename task chosen by MTP storage mode with the trimmed name.
 */
package com.almero.filemanager;

import android.view.View;

class RenameClickListener implements android.view.View.OnClickListener {
    final ContentManageHelper owner;

    RenameClickListener(ContentManageHelper filemanagerhelper) {
        owner = filemanagerhelper;
    }

    @Override
    public final void onClick(View view) {
        String s = Global.trimOrEmpty(owner.renameInput.getText().toString());
        com.almero.filemanager.search.engine.FileItem fileitem = (com.almero.filemanager.search.engine.FileItem)owner.selectedItems.get(0);
        String s1;
        // Regular files keep their extension in the check: for photo.jpg with input "holiday",
        // "holiday.jpg" is checked. Folders and files without an extension add nothing.
        if(fileitem.isRegularFile()) {
            if(fileitem.getExtension() != null && !fileitem.getExtension().isEmpty())
                s1 = (new StringBuilder(".")).append(fileitem.getExtension()).toString();
            else
                s1 = "";
        } else {
            s1 = "";
        }
        // The check uses the untrimmed text, while the task receives the trimmed name.
        int result = owner.app.checkNewFileName(owner.app.getSearchEngine().getCurrentPath(), (new StringBuilder(String.valueOf(owner.renameInput.getText().toString()))).append(s1).toString());
        // On failure the dialog stays open and an error toast names the trimmed input.
        if(result != 0) {
            owner.showErrorToast(result, s);
            return;
        }
        owner.hideKeyboard(owner.renameInput.getWindowToken());
        owner.renameDialog.dismiss();
        owner.renameDialog = null;
        // Storage mode runs RenameTask2 kept in zipTask; otherwise RenameFileTask runs, kept in
        // deleteTask.
        if(owner.app.getMtpHost().isStorageMode()) {
            owner.zipTask = new RenameTask2(owner);
            owner.zipTask.execute(new String[] {
                s
            });
        } else {
            owner.deleteTask = new RenameFileTask(owner);
            owner.deleteTask.execute(new String[] {
                s
            });
        }
    }
}
