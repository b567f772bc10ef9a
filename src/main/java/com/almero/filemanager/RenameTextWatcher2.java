/*
 * Guards the favorites rename field. beforeTextChanged saves the text before each edit into
 * pendingText. afterTextChanged restores that text when Global.hasSpecialCodePoint flags the new
 * content, then shows a warning. onTextChanged enables the OK button only while the field holds
 * text.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class RenameTextWatcher2 implements TextWatcher { 
    final FavoritesView favoritesView;

    RenameTextWatcher2(FavoritesView favoritesView) { 
        this.favoritesView = favoritesView;
    }

    public void afterTextChanged(Editable s) {
        if (Global.hasSpecialCodePoint(s)) {
            // Restoring the saved text undoes the rejected edit, and the cursor is then moved to
            // the end.
            favoritesView.renameInput.setText(favoritesView.pendingText);
            favoritesView.renameInput.setSelection(favoritesView.renameInput.getTextLength());
            if (favoritesView.renameInput.getText().length() < 1) {
                favoritesView.renameInput.setUndoButton(0);
            }
            
            // A single toast is created lazily and reused, so repeated rejections update one toast
            // rather than stacking new ones.
            if (favoritesView.toast == null) {
            	favoritesView.toast = Toast.makeText(favoritesView, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            
            if (favoritesView.toast != null) {
            	favoritesView.toast.setText(R.string.file_name_emoji);
            	favoritesView.toast.show();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        favoritesView.pendingText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // Reads the field's current length rather than the passed sequence.
        if (favoritesView.renameInput.getText().length() > 0) {
            favoritesView.renameOkButton.setEnabled(true);
        } else {
            favoritesView.renameOkButton.setEnabled(false);
        }
    }
}
