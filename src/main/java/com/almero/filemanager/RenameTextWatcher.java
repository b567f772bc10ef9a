/*
 * Guards the folder-name input. The text from before each edit is saved, an edit that adds a
 * special code point is rolled back with a toast, and the confirm button is enabled only while the
 * input is not empty.
 */
package com.almero.filemanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class RenameTextWatcher
	implements TextWatcher
{
	final ZipFileView zipView;

	public void afterTextChanged(Editable editable)
	{
		if( Global.hasSpecialCodePoint(editable) )
		{
			// Restores the text captured in beforeTextChanged and puts the cursor at the end.
			zipView.folderInput.setText(zipView.currentPath);
			zipView.folderInput.setSelection(zipView.folderInput.getTextLength());
			if( zipView.folderInput.getText().length() < 1 )
				zipView.folderInput.setUndoButton(0);
			// The toast is made once and reused for later rejections.
			if( zipView.toast == null )
				zipView.toast = Toast.makeText(zipView, R.string.file_name_emoji, Toast.LENGTH_SHORT);
			if( zipView.toast != null )
			{
				zipView.toast.setText(R.string.file_name_emoji);
				zipView.toast.show();
			}
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// Runs before every edit, so currentPath always holds the last text from before that edit.
		zipView.currentPath = charsequence.toString();
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		if( zipView.folderInput.getText().length() > 0 )
			zipView.positiveButton.setEnabled(true);
		else
			zipView.positiveButton.setEnabled(false);
	}

	RenameTextWatcher(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
