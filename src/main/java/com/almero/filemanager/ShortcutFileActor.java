package com.almero.filemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;

public class ShortcutFileActor extends Activity
{
	Toast notFoundToast;
	FileItem fileItem;

	private void openFile(File targetFile)
	{	
		Intent intent = new Intent();
		Uri uri = Uri.fromFile(targetFile);
		
		// The FileItem is kept in a field, where it stays available after openFile returns.
		fileItem = new FileItem(targetFile);

		if (fileItem.isImage())
		{
			if (fileItem.isInHiddenDirectory())
			{
 				intent.setAction(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					notFoundToast.show();
				}
			}
			else
			{
				// Images outside hidden directories are handed to a media-scan client instead of
				// being opened directly.
				new MediaScanLaunchClient(this);
			}
		}
		else if (fileItem.getExtension().equalsIgnoreCase("zip"))
		{
			Intent zipIntent = new Intent(this, ZipFileView.class);
			zipIntent.putExtra("zip", fileItem.getFile().getAbsolutePath());
			this.startActivity(zipIntent);
			// Only this branch finishes the activity after launching.
			this.finish();
		}
		else if (fileItem.getExtension().equalsIgnoreCase("psf") || fileItem.getExtension().equalsIgnoreCase("dhf"))
		{
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndTypeAndNormalize(uri, "");
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException ex)
			{
				notFoundToast.show();
			}
		}
		else
		{
			String type = fileItem.getMimeType();

			// A null or empty MIME type means no viewer is tried, and the not-found toast is shown
			// directly.
			if (type != null && type.length() > 0)
			{
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, type);
				try
				{
					startActivity(intent);
				}
            	catch (ActivityNotFoundException ex)
				{
            		notFoundToast.show();
            	}
			}
			else
			{
				notFoundToast.show();
			}
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow();
		// Must be called before any content view is set; this activity never sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Created before openFile runs, because every failure branch there shows it.
		notFoundToast = Toast.makeText(this, R.string.no_available_file, Toast.LENGTH_SHORT);

		Intent intent = getIntent();

		if (intent != null)
		{
			String path = intent.getStringExtra("com.almero.filemanager.FileManager.APPLICATION_EXCUTE");
			if (path != null && path.length() > 0)
			{
				File file = new File(path);

				if (file.exists())
				{
					openFile(file);
				}
				else
				{
					Toast.makeText(this, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			else
			{
				Toast.makeText(this, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (notFoundToast != null)
			this.notFoundToast = null;

		super.onDestroy();
	}
}
