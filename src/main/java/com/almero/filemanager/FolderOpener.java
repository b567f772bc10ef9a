/*
 * Opens a folder in the chooser: clears checks and selection, then starts operation 4 with the
 * item's name, or shows a toast when the folder cannot be read. Null items and non-folders are
 * ignored.
 */
package com.almero.filemanager;

import android.widget.Toast;

class FolderOpener {
    final MultiFolderChooser owner;

    FolderOpener(MultiFolderChooser folderChooser) {
        owner = folderChooser;
    }

    final void openItem(com.almero.filemanager.search.engine.FileItem fileitem) {
        if (fileitem != null && fileitem.isDirectory()) {
            owner.checkedStates.clear();
            owner.selectedFiles.clear();
            if (fileitem.canRead())
                owner.startLoadTask(4, fileitem.getName());
            else
                Toast.makeText(owner, R.string.cannot_read_folder, Toast.LENGTH_SHORT).show();
        }
    }
}
