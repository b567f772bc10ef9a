/*
 * Reacts to the extract-to-folder checkbox by enabling folderInput when it is checked, filling it
 * with a name and raising the keyboard. When unchecked, it clears the input and moves focus back.
 */
package com.almero.filemanager;

import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class RenameCheckedListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{
	final ZipFileView zipView;
	private final EditText nameField;

	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		zipView.folderInput.setEnabled(flag);
		if( flag )
		{
			String s = zipView.zipFile.getName();
			// Suggests the archive name without its last extension, so "photos.zip" becomes
			// "photos".
			zipView.folderInput.setText(s.substring(0, s.lastIndexOf(".")));
			// The whole suggestion is selected so that typing replaces it.
			zipView.folderInput.setSelectionRange(0, zipView.folderInput.getTextLength());
			zipView.folderInput.requestFocus();
			((InputMethodManager)zipView.getSystemService("input_method")).showSoftInput(zipView.folderInput, 1);
		} else
		{
			zipView.folderInput.setText("");
			nameField.requestFocus();
		}
	}

	RenameCheckedListener(ZipFileView zipfileview, EditText edittext)
	{
		this.zipView = zipfileview;
		nameField = edittext;
	}
}
