package com.almero.filemanager;

import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

/**
 * Handler class to open a folder item upon row item click.
 * */
class FileItemOpener {
    final MultiFileChooser chooser;

    FileItemOpener(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    // Opens the clicked item if it is a readable folder.
    final void openItem(FileItem item) {
        // Null items and regular files are ignored.
        if (item != null) {
            if (item.isDirectory()) {
                // Selections are cleared before the readability check, so an unreadable folder
                // still drops them.
                chooser.checkedStates.clear();
               chooser.selectedItems.clear();
                String folderName = item.getName();
                if (item.canRead()) {
                    chooser.startLoader(4, folderName);
                } else {
                    Toast.makeText(chooser,
                            R.string.cannot_read_folder,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
