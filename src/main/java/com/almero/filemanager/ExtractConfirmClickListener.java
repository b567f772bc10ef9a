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

	/**
	 * Unchecked: extract under the archive's own names into the current path, asking first if any
	 * entry already exists there. Checked: validate the typed name and extract under it.
	 */
	public void onClick(View view)
	{
		String s = new String();
		if( !checkBox.isChecked() )
		{
			File file = new File(zipView.global.getStorage().getCurrentPath());
			List list = zipView.zipBrowser.getEntries();
			// Stops at the first entry whose path already exists under the current directory.
			// SameNameNotifier then asks before extracting.
			for( int j = 0; j < list.size(); j++ )
				if( (new File((new StringBuilder(String.valueOf(zipView.global.getStorage().getCurrentPath()))).append("/").append(((ZipItem)list.get(j)).getPath()).toString())).exists() )
				{
					zipView.uiHandler.post(new SameNameNotifier(this));
					zipView.extractDialog.dismiss();
					zipView.extractDialog = null;
					return;
				}

			zipView.extract(null);
			zipView.extractDialog.dismiss();
			zipView.extractDialog = null;
		} else
		{
			s = Global.normalizeFileName(zipView.nameEdit.getText().toString());
			// The check uses the raw text, while the extract uses the normalized name s.
			int i = zipView.global.checkFileName(zipView.global.getStorage().getCurrentPath(), zipView.nameEdit.getText().toString());
			// A non-zero code goes to showRenameError and the dialog stays open.
			if( i != 0 )
			{
				zipView.showRenameError(i, s);
			} else
			{
				zipView.extractDialog.dismiss();
				zipView.extractDialog = null;
				zipView.extract(s);
			}
		}
	}

	ExtractConfirmClickListener(ZipFileView zipfileview, CheckBox checkbox)
	{
		this.zipView = zipfileview;
		checkBox = checkbox;
	}
}
