/*
 * Confirms an extraction from the extract dialog. The checkbox chooses between extracting into the
 * current folder and extracting into a new named folder. Unchecked, any root entry that already
 * exists on disk raises the same-name prompt instead of extracting. Checked, the typed folder name
 * must pass the app's name check before extraction starts.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.List;

import com.almero.filemanager.zip.ZipItem;

class ExtractConfirmClickListener
	implements android.view.View.OnClickListener
{
	final ZipFileView zipView;
	private final CheckBox checkBox;

	public void onClick(View view)
	{
		String s = new String();
		if( !checkBox.isChecked() )
		{
			File file = new File(zipView.app.getSearchEngine().getCurrentPath());
			// Root-level entries are checked one by one; with current path /sdcard/Download and
			// entry "docs", the test is /sdcard/Download/docs, and the first match stops the loop.
			List list = zipView.browser.resetToRoot();
			for( int j = 0; j < list.size(); j++ )
				if( (new File((new StringBuilder(String.valueOf(zipView.app.getSearchEngine().getCurrentPath()))).append("/").append(((ZipItem)list.get(j)).getPath()).toString())).exists() )
				{
					// The prompt is posted as message code 6 and the dialog is closed; no
					// extraction starts until the prompt's OK button is pressed.
					zipView.viewReleaser.post(new SameNameNotifier(this));
					zipView.extractDialog.dismiss();
					zipView.extractDialog = null;
					return;
				}

			// A null folder name means extract straight into the current path.
			zipView.startExtraction(null);
			zipView.extractDialog.dismiss();
			zipView.extractDialog = null;
		} else
		{
			s = Global.trimOrEmpty(zipView.folderInput.getText().toString());
			// Zero from checkNewFileName means the name is acceptable; any other value is an error
			// code passed to showErrorToast.
			int i = zipView.app.checkNewFileName(zipView.app.getSearchEngine().getCurrentPath(), zipView.folderInput.getText().toString());
			if( i != 0 )
			{
				// On a bad name the dialog stays open so the user can correct it.
				zipView.showErrorToast(i, s);
			} else
			{
				zipView.extractDialog.dismiss();
				zipView.extractDialog = null;
				zipView.startExtraction(s);
			}
		}
	}

	ExtractConfirmClickListener(ZipFileView zipfileview, CheckBox checkbox)
	{
		this.zipView = zipfileview;
		checkBox = checkbox;
	}
}
