/*
 * Builds thumbnails for file items one worker thread at a time, with the state kept in static
 * fields. execute starts a worker at once when pooledLast is null and otherwise queues it in pool.
 * Each run loads the item's thumbnail unless the session already holds it in memory, and may post
 * progress to the handler. In its finally block it starts the newest queued worker, or clears
 * pooledLast when the queue is empty. A worker with a null item does no thumbnail work and only
 * passes control on.
 */
package com.almero.filemanager;

import android.mtp.MtpObjectInfo;
import android.os.Handler;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.LinkedList;

public class FileItemWorker extends Thread
{
	private static Global global;
	/**
	 * When true, no progress messages are posted; the flag is shared by every worker.
	 */
	private static boolean quiet;
	/**
	 * The worker currently running, or null when none is; execute relies on it to decide between
	 * starting and queueing.
	 */
	private static FileItemWorker pooledLast = null;
	private FileItem item;
	private MtpObjectInfo objectInfo;
	private File file;
	/**
	 * Waiting workers; all access goes through the class lock, either in synchronized static
	 * methods or in blocks on FileItemWorker.class.
	 */
	private static LinkedList pool = new LinkedList();
	int index;
	Handler handler;

	public FileItemWorker(Global global1, FileItem fileitem, Handler handler1, int i)
	{
		global = global1;
		item = fileitem;
		File file1;
		if( fileitem.getFile() == null )
			file1 = null;
		else
			file1 = fileitem.getFile();
		file = file1;
		MtpObjectInfo mtpobjectinfo;
		if( fileitem.getObjectInfo() == null )
			mtpobjectinfo = null;
		else
			mtpobjectinfo = fileitem.getObjectInfo();
		objectInfo = mtpobjectinfo;
		index = i;
		handler = handler1;
	}

	public static void setQuiet(boolean flag)
	{
		quiet = flag;
	}

	/**
	 * Takes from the tail, so the most recently queued worker runs next, and returns null when
	 * nothing is waiting.
	 */
	private static synchronized FileItemWorker takePooled()
	{
		FileItemWorker worker;
		if( pool == null || pool.size() <= 0 )
			worker = null;
		else
			worker = (FileItemWorker)pool.removeLast();
		return worker;
	}

	// Queues a worker; when the queue grows past 100, the 50 oldest entries are dropped.
	private static synchronized void recycle(FileItemWorker fileitemworker)
	{
		pool.addLast(fileitemworker);
		// Example: the 101st add trims the queue to 51, keeping the newest entries.
		if( pool.size() > 100 )
		{
			int i = 0;
			do
			{
				if( i >= 50 )
					break;
				pool.removeFirst();
				i++;
			} while( true );
		}
	}

	/**
	 * Holds the class lock so that checking and setting pooledLast cannot interleave with a
	 * finishing worker's hand-off.
	 */
	public void execute()
	{
		synchronized( FileItemWorker.class )
		{
		if( pooledLast != null )
		{
			recycle(this);
		} 
		else
		{
			pooledLast = this;
			pooledLast.start();
		}
		}
	}

	protected void finalize()
		throws Throwable
	{
		if( file != null )
			file = null;
		if( objectInfo != null )
			objectInfo = null;
		if( item != null )
			item = null;
		if( handler != null )
			handler = null;
		super.finalize();
	}

	public synchronized void run()
	{
		// An item-less worker only hands off to the next queued worker, or marks that none is
		// running.
		if( item == null )
		{
			synchronized( FileItemWorker.class )
			{
			if( pool != null && pool.size() > 0 )
			{
				FileItemWorker fileitemworker = takePooled();
				if( fileitemworker != null )
				{
					pooledLast = fileitemworker;
					pooledLast.start();
				}
			} 
			else
			{
				if( pooledLast != null )
					pooledLast = null;
			}
			}
		} 
		else
		{
			try
			{
				String s = com.almero.filemanager.search.engine.FileUtils.buildCacheKey(item);
				// The thumbnail is requested only on a memory-cache miss for this item's key.
				if( global.getSearchSession().getFromMemory(s) == null )
					global.getSearchSession().getThumbnail(item);
				// Progress is sparse under load: with 3 queued it posts, with 10 queued it posts,
				// with 12 queued it does not.
				if( !quiet && (pool.size() < 5 || pool.size() % 5 == 0) )
					handler.post(new WorkerProgressNotifier(this));
			}
			finally
			{
				// Runs even if the thumbnail work throws, so the chain of workers keeps going.
				synchronized( FileItemWorker.class )
				{
				if( pool != null && pool.size() > 0 )
				{
					FileItemWorker fileitemworker1 = takePooled();
					if( fileitemworker1 != null )
					{
						pooledLast = fileitemworker1;
						pooledLast.start();
					}
				} 
				else
				{
					if( pooledLast != null )
						pooledLast = null;
				}
				}
			}
		}
		return;
	}
}
