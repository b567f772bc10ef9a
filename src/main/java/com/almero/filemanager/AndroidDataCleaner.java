package com.almero.filemanager;

import java.io.File;

import com.almero.filemanager.search.engine.MediaScanner;

class AndroidDataCleaner
	implements Runnable
{
	final ZipFileView zipView;

	public void run()
	{
		// Does nothing once the view has been paused. Each top-level entry under
		// root/Android/data/package/ is passed to MediaScanner and then deleted.
		if( zipView.resumed )
		{
			String s = (new StringBuilder(String.valueOf(zipView.app.getSearchEngine().getInternalRoot()))).append("/Android/data/").append(zipView.app.getPackageName()).append(File.separator).toString();
			File file = new File(s);
			if( file.exists() )
			{
				File afile[] = file.listFiles();
				// listFiles returns null on an I/O error or when the path is not a directory.
				if( afile != null )
				{
					File afile1[] = afile;
					int i = afile1.length;
					for( int j = 0; j < i; j++ )
					{
						File file1 = afile1[j];
						new MediaScanner(zipView.app, file1.getAbsolutePath(), true);
						file1.delete();
					}
					
				}
			}
		}
	}

	AndroidDataCleaner(ZipFileView zipfileview)
	{
		this.zipView = zipfileview;
	}
}
