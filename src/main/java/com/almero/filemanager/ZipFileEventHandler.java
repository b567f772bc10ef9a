/*
 * Updates the extraction progress screen from messages. Code 0 opens a dialog, code 1 closes it
 * and handles the outcome, 2 and 3 update the counters and progress bar, and 4 and 5 show error
 * dialogs.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

class ZipFileEventHandler extends Handler
{
	final ZipFileView zipView;


	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		default:
			break;

		case 0: // '\0'
			// arg1 is passed straight to createExtractDialog.
			zipView.messageDialog = zipView.createExtractDialog(message.arg1);
			zipView.messageDialog.show();
			break;

		case 1: // '\001'
			if( zipView.messageDialog != null )
			{
				zipView.messageDialog.dismiss();
				zipView.messageDialog = null;
			}
			String s;
			s = new String();
			// arg1 1 (complete) and 3 (cancelled) both return the path in message.obj to the
			// caller in the launching intent's extras with RESULT_OK, then finish.
			if( message.arg1 == 1 )
			{
				s = zipView.getString(R.string.unzip_complete);
				File file1 = (File)message.obj;
				Bundle bundle1 = zipView.getIntent().getExtras();
				bundle1.putString("path", file1.getAbsolutePath());
				Intent intent1 = new Intent();
				intent1.putExtras(bundle1);
				zipView.setResult(Activity.RESULT_OK, intent1);
				zipView.finish();
			} else
			if( message.arg1 == 3 )
			{
				s = zipView.getString(R.string.unzip_cancel);
				File file = (File)message.obj;
				Bundle bundle = zipView.getIntent().getExtras();
				bundle.putString("path", file.getAbsolutePath());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				zipView.setResult(Activity.RESULT_OK, intent);
				zipView.finish();
			} else
			if( message.arg1 == 4 )
				break;
			// Any arg1 other than 4 reaches this toast; for 1 and 3 it carries the complete or
			// cancel text, and for other values the text is empty.
			Toast.makeText(zipView, s, Toast.LENGTH_SHORT).show();
			break;

		case 2: // '\002'
			// With arg1 3 and entryCount 10 this shows "3/10".
			zipView.countText.setText((new StringBuilder(String.valueOf(String.format("%d", new Object[] {
				Integer.valueOf(message.arg1)
			})))).append("/").append(zipView.entryCount).toString());
			zipView.nameText.setText((String)message.obj);
			break;

		case 3: // '\003'
			zipView.progressBar.setProgress(message.arg1);
			break;

		case 4: // '\004'
			// Only arg1 1 shows the no-space dialog; any other kind is ignored.
			if( message.arg1 == 1 )
				zipView.showMessageDialog(R.string.unzip_error, R.string.no_space);
			break;

		case 5: // '\005'
			zipView.showMessageDialog(R.string.unzip_error, R.string.lost_zipfile);
			break;
		}
	}

	ZipFileEventHandler(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
