/*
 * Confirms the new-folder dialog. It checks the typed name and closes the dialog. It then creates
 * the folder through the MTP host in storage mode, or through the search engine otherwise. Finally
 * it hands the new item to the helper's listener, if one is set, and shows a result toast.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class CreateFolderClickListener implements android.view.View.OnClickListener {
    final ContentManageHelper owner;
    private final String folderPath;

    CreateFolderClickListener(ContentManageHelper filemanagerhelper, String s) {
        owner = filemanagerhelper;
        folderPath = s;
    }

    @Override
    public final void onClick(View view) {
        // The trimmed name is the one that gets created and shown in errors, while
        // checkNewFileName checks the untrimmed text.
        String s = Global.trimOrEmpty(owner.newFolderInput.getText().toString());
        int result = owner.app.checkNewFileName(folderPath, owner.newFolderInput.getText().toString());
        // A nonzero check result shows an error toast and returns early, leaving the dialog open
        // for another try.
        if (result != 0) {
            owner.showErrorToast(result, s);
            return;
        }
        owner.hideKeyboard(owner.newFolderInput.getWindowToken());
        owner.newFolderDialog.dismiss();
        owner.newFolderDialog = null;
        if (owner.app.getMtpHost().isStorageMode()) {
            com.almero.filemanager.search.engine.FileItem fileitem = owner.app.getMtpHost().createFolder(s);
            // In storage mode a null item from createFolder is the failure case.
            if (fileitem != null) {
                if (owner.listener != null)
                    owner.listener.onFileSelected(fileitem);
                Toast.makeText(owner.activity, R.string.new_folder_created, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(owner.activity, R.string.cannot_create_folder, Toast.LENGTH_SHORT).show();
            }
        } else if (owner.app.getSearchEngine().createFolder(folderPath, s) == 0) {
            // Zero from createFolder means success. The listener gets a FileItem built from
            // folderPath, '/' and the name, e.g. "/sdcard/Docs" and "New" give "/sdcard/Docs/New".
            if (owner.listener != null) {
                com.almero.filemanager.search.engine.FileItem fileitem1 = new com.almero.filemanager.search.engine.FileItem(new File((new StringBuilder(String.valueOf(folderPath))).append('/').append(s).toString()));
                owner.listener.onFileSelected(fileitem1);
            }
            Toast.makeText(owner.activity, R.string.new_folder_created, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.activity, R.string.cannot_create_folder, Toast.LENGTH_SHORT).show();
        }
    }
}
