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
		// Text containing emoji is reverted to the pre-edit name, and the cursor moves to its end.
		if( Global.containsEmoji(editable) )
		{
			zipView.nameEdit.setText(zipView.previousName);
			zipView.nameEdit.setSelection(zipView.nameEdit.getTextLength());
			if( zipView.nameEdit.getText().length() < 1 )
				zipView.nameEdit.setUndoButton(0);
			// The toast is created once and reused on later rejections.
			if( zipView.emojiToast == null )
				zipView.emojiToast = Toast.makeText(zipView, R.string.file_name_emoji, 0);
			if( zipView.emojiToast != null )
			{
				zipView.emojiToast.setText(R.string.file_name_emoji);
				zipView.emojiToast.show();
			}
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// Saves the text before each edit so that afterTextChanged can restore it.
		zipView.previousName = charsequence.toString();
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// OK is enabled only while the name is non-empty.
		if( zipView.nameEdit.getText().length() > 0 )
			zipView.okButton.setEnabled(true);
		else
			zipView.okButton.setEnabled(false);
	}

	RenameTextWatcher(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
