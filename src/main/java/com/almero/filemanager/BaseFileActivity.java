/*
 * Base activity for screens that show files as a list or a grid, with shared thumbnail loading and
 * refresh logic. Each load method first paints an extension icon. It then shows a bitmap from the
 * search session's memory cache, or starts a FileItemWorker that is handed the handler and the
 * item's position. ListRefreshCallback, fed through that handler, and FileScrollListener both read
 * viewMode, the two views, the adapters and the scroll fields below. onCreate must run before any
 * thumbnail is loaded, because both load methods go through app.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.mtp.MtpObjectInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileUtils;
import com.almero.filemanager.view.CustomListView;
import com.almero.filemanager.view.adapter.GridFileAdapter;
import com.almero.filemanager.view.adapter.SelectableFileAdapter;

import java.io.File;

public abstract class BaseFileActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	protected CustomListView listView;	
	protected GridView gridView;
	// 1 = list, 0 = grid
	int viewMode = 0;
	protected SelectableFileAdapter listAdapter;
	protected GridFileAdapter gridAdapter;
	
	protected ListTouchHandler scrollDelegate;
	protected GridTouchListener viewSettings;

	protected Global app;
	
	/**
	 * True only during a fling; ListRefreshCallback skips adapter refreshes while it is set.
	 */
	protected boolean scrolling = false;
	/**
	 * Written by FileScrollListener.onScroll; ScrollIdleRunnable sends it as the message index
	 * once scrolling stops.
	 */
	protected int firstVisible = 0;
    protected int visibleCount = 0;
	
	protected int getViewMode() {
		return viewMode;
	}
	
    protected void setViewMode(int mode) {
    	viewMode = mode;
    }
	
	/**
	 * Created during field initialisation, so it uses the looper of the thread that builds the
	 * activity, and its messages are handled there.
	 */
	final Handler handler = new Handler(new ListRefreshCallback(this)); 

	AbsListView.OnScrollListener scrollListener = new FileScrollListener(this);
	
	public void loadThumbnailWithFrame(ImageView image, ImageView frame, FileItem item, int position)
	{
		// Hidden first so that a view reused for another item does not keep showing an earlier
		// thumbnail.
		frame.setVisibility(View.INVISIBLE);
		
		File file = item.getFile();
		MtpObjectInfo info = item.getObjectInfo();
		String extension = item.getExtension();
		String cacheKey;
		Bitmap bm;
		
		image.setImageBitmap(getApp().getFileIcon(extension));
		
		// A thumbnail is tried only for these extensions and only when there is content: a local
		// file of non-zero length, or an MTP object that reports a thumbnail size above zero.
		if ((extension.equalsIgnoreCase("png") 
				|| extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("bmp")
				|| extension.equalsIgnoreCase("dhf")
				|| extension.equalsIgnoreCase("icf"))
			&& ((file != null && file.length() != 0) 
				|| (info != null && item.getThumbSize() > 0)))
		{
			cacheKey = FileUtils.buildCacheKey(item);
			bm = app.getSearchSession().getFromMemory(cacheKey);
			
			// On a cache miss the worker gets the position, so the handler can later check whether
			// the item is still on screen.
			if (bm == null) {
				new FileItemWorker(app, item, handler, position)
				.execute();
			}
			else {
				// On a cache hit the frame icon goes into the main image and the bitmap goes into
				// the overlay view.
				image.setImageBitmap(getApp().getFileIcon("frame"));
				
				frame.setVisibility(View.VISIBLE);
				frame.setImageBitmap(bm);
			}
		}
	}
	
	public void loadThumbnail(ImageView image, FileItem item, int position)
	{
		String extension = item.getExtension();
		File file = item.getFile();
		MtpObjectInfo info = item.getObjectInfo();
		String cacheKey;
		Bitmap bm;
		
		image.setImageBitmap(getApp().getFileIcon(extension));
		
		if ((extension.equalsIgnoreCase("png") 
				|| extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("bmp")
				|| extension.equalsIgnoreCase("dhf")
				|| extension.equalsIgnoreCase("icf"))
			&& ((file != null && file.length() != 0) 
				|| (info != null && item.getThumbSize() > 0)))
		{
			cacheKey = FileUtils.buildCacheKey(item);
			bm = app.getSearchSession().getFromMemory(cacheKey);
			
			if (bm == null) {
				new FileItemWorker(app, item, handler, position)
				.execute();
			}
			else {
				image.setImageBitmap(bm);
			}
		}
	}
	
	public Global getApp() {
		return app;
	}

	public int getFirstVisiblePosition()
	{
		int num = 0;

		// Returns 0 when the view for the current mode has not been set.
		if (viewMode == 1 && listView != null) {
			num = listView.getFirstVisiblePosition();
		} else if (viewMode == 0 && gridView != null) {
			num = gridView.getFirstVisiblePosition();
		}

		return num;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = (Global)getApplicationContext();
	}

	@Override
    protected void onDestroy() 
    {
    	if (app != null) {
			app = null;
		}
		
		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}
		
		if (gridAdapter != null) {
			gridAdapter.release();
			gridAdapter = null;
		}
		
		super.onDestroy();
    }
}
