/*
 * Decides what happens when an item is chosen in FileChooser. A readable folder is opened by load
 * task 4 with the item's name; an unreadable folder or a missing file only gets a toast. A file
 * ends the chooser with RESULT_OK, and the launching intent carries either a file Uri or, for
 * media outside a hidden directory, the Uri that a media scan returns.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

class FileOpenHandler {
	final FileChooser chooser;
	
	FileOpenHandler(final FileChooser chooser) {
		this.chooser = chooser;
	}
	
	final void openFile(final FileItem item) 
	{
		if (item.isDirectory()) 
		{
			if (item.canRead()) 
			{
				chooser.startLoadTask(4, item.getName());
			}
			else 
			{
				Toast.makeText(chooser, R.string.cannot_read_folder, Toast.LENGTH_SHORT).show();
			}
		}
		else if (!item.exists()) 
		{
			Toast.makeText(chooser, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
		}
        else 
        {
        	if (item.isImage() || item.isVideo() || item.isAudio()) 
        	{
        		// Media in a hidden directory is returned as a file Uri without a scan.
        		if (item.isInHiddenDirectory()) 
        		{
        			Intent videochoose = chooser.getIntent();
        			videochoose.setData(Uri.fromFile(item.getFile()));
        			chooser.setResult(Activity.RESULT_OK, videochoose);
        			chooser.finish();
        			return;
        		}
        		else 
        		{
        			// The scan client sets the result and finishes the chooser when the scan
        			// completes, so this method returns at once.
        			new MediaScanReturnClient(this, item);
        			return;
        		}
        	}
        	
        	if (!(item.isImage() || item.isVideo() || item.isAudio()))
        	{

        		Intent videochoose = chooser.getIntent();
        		videochoose.setData(Uri.fromFile(item.getFile()));
        		chooser.setResult(Activity.RESULT_OK, videochoose); 

        		chooser.finish();
        	}
        	else 
        	{
        		new MediaScanOpenClient(this, item);
        	}
        }
	}
	
}
