/*
 * Handles confirming a rename on the favorites screen. It validates the typed name against the
 * first selected item's parent folder. Each failure code shows a toast; otherwise it hides the
 * keyboard, closes the dialog and passes the typed text to showPasteDialog.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

class RenameConfirmListener2 implements View.OnClickListener { 
    final FavoritesView favoritesView;

    RenameConfirmListener2(FavoritesView favoritesView) {
        this.favoritesView = favoritesView;
    }

    public void onClick(View v) {
        String rawName = new String();
        rawName = favoritesView.renameInput.getText().toString();
        rawName = Global.trimOrEmpty(rawName);
        FileItem item = (FileItem) favoritesView.selectedItems.get(0);
        String path = item.getFile().getAbsolutePath();
        // Keeps everything before the last slash, the parent folder: /sdcard/Music/a.mp3 gives
        // /sdcard/Music.
        String fullName = path.substring(0, path.lastIndexOf('/'));

        // Gets the untrimmed text; the trimmed rawName only feeds the duplicate-name message.
        int ret = favoritesView.app.checkNewFileName(fullName,
                favoritesView.renameInput.getText().toString());

        // Codes -1 to -5 each map to a message; any other value counts as an accepted name.
        if (ret == -1) {
            Toast.makeText(favoritesView, R.string.input_name,
                    Toast.LENGTH_SHORT).show();
        } else if (ret == -2) {
            Toast.makeText(favoritesView, R.string.input_file_name,
                    Toast.LENGTH_SHORT).show();
        } else if (ret == -3) {
            Toast.makeText(favoritesView, R.string.cant_start_with_dot,
                    Toast.LENGTH_SHORT).show();
        } else if (ret == -4) {
            Toast.makeText(favoritesView, R.string.cant_end_with_dot,
                    Toast.LENGTH_SHORT).show();
        } else if (ret == -5) {
            Toast.makeText(favoritesView,
                    String.format(favoritesView.getString(R.string.file_already_exist), rawName),
                    Toast.LENGTH_SHORT).show();
        } else { 
            favoritesView.hideKeyboard(

                                 favoritesView.renameInput.getWindowToken());
            favoritesView.renameDialog.dismiss();
            // The field is cleared after dismissing so the screen holds no closed dialog.
            favoritesView.renameDialog = null;
            // Receives the raw input text, not the trimmed rawName.
            favoritesView.showPasteDialog(favoritesView.renameInput
                                                      .getText().toString());
        }
    }
}
