package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class RenameTextWatcher2 implements TextWatcher { 
    final FavoritesView favoritesView;

    RenameTextWatcher2(FavoritesView favoritesView) { 
        this.favoritesView = favoritesView;
    }

    /**
     * Emoji input is rolled back to the text saved in beforeTextChanged, with the cursor at the
     * end. The toast is created once and reused, so repeated rejects don't stack.
     */
    public void afterTextChanged(Editable s) {
        if (Global.hasSpecialCodePoint(s)) {
            favoritesView.nameEdit.setText(favoritesView.lastName);
            favoritesView.nameEdit.setSelection(favoritesView.nameEdit.getTextLength());
            if (favoritesView.nameEdit.getText().length() < 1) {
                favoritesView.nameEdit.setUndoButton(0);
            }
            
            if (favoritesView.emojiToast == null) {
            	favoritesView.emojiToast = Toast.makeText(favoritesView, R.string.file_name_emoji, Toast.LENGTH_SHORT);
            }
            
            if (favoritesView.emojiToast != null) {
            	favoritesView.emojiToast.setText(R.string.file_name_emoji);
            	favoritesView.emojiToast.show();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Saves the text before each edit so afterTextChanged can restore it.
        favoritesView.lastName = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // OK is enabled only for non-empty text; the name itself is validated on confirm.
        if (favoritesView.nameEdit.getText().length() > 0) {
            favoritesView.okButton.setEnabled(true);
        } else {
            favoritesView.okButton.setEnabled(false);
        }
    }
}
