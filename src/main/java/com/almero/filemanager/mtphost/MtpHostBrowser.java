/*
 * Builds on MtpDeviceManager to browse, copy, upload, rename and delete objects on connected MTP
 * devices. reloadDevices fills the shared static storageMap, keyed by device description.
 * enterStorage picks one storage, sets deviceKey and storageId and lists its root; navigate then
 * walks folders while pathStack mirrors the visible path. currentItems and recentItems cache the
 * listed FileItems, and delete, rename, createFolder and addItem keep them in step with the
 * device. Recursive helpers walk folders (FORMAT_ASSOCIATION) to total sizes and counts or to
 * copy, and large transfers start a monitor thread for progress.
 */
package com.almero.filemanager.mtphost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mtp.MtpConstants;
import android.mtp.MtpObjectInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.almero.filemanager.FileTransferThread2;
import com.almero.filemanager.Global;
import com.almero.filemanager.OpenFileTask;
import com.almero.filemanager.R;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileItemSorter;
import com.almero.filemanager.search.engine.FileUtils;
import com.almero.filemanager.search.engine.MediaScanner;

import device.mtp.MtpDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class MtpHostBrowser extends MtpDeviceManager implements MtpDeviceListener {
	/**
	 * The map is static, so every instance and getStorageMap share one map from description to
	 * MtpStorage. It is rebuilt on reload and cleared when a device is removed.
	 */
	private static HashMap storageMap = new HashMap();
	public static final String tempFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MtpHostTempFile";
	public static final String tempCopyDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MtpHostTempCopyFile/";
	private List mtpDevices;
	/**
	 * Set by enterStorage from the chosen storage. The device calls here use deviceKey and
	 * storageId unless a key is passed in, so a storage must be entered first.
	 */
	public String deviceKey;
	public int storageId;
	/**
	 * Entry 0 is the storage key pushed by enterStorage, and each later entry is "/" plus a folder
	 * name. getPath concatenates the entries and getDepth counts them.
	 */
	private Stack pathStack;
	MtpStorage currentStorage;
	/**
	 * Holds the items of the folder last listed. navigate and enterStorage replace it.
	 */
	List currentItems;
	private Global global;
	private Context context2;
	int counter = 0;
	/**
	 * Collects the items added by addItem and createFolder until clearRecent empties it.
	 */
	private List recentItems = new ArrayList();
	private boolean storageMode = false;
	/**
	 * The flag is static, so setCancelled affects every instance; only addFolderSize checks it.
	 */
	private static boolean cancelled = false;

	/**
	 * Fetches the new object's info and records it in currentStorage under parent. Only when
	 * parent is the same object as the folder being shown is the item also added to currentItems
	 * and recentItems. Returns the new path, or null when the device gives no info for the handle.
	 */
	private MtpObjectPath addItem(MtpObjectPath parent, int handle, int parentHandle)
	{
		MtpObjectInfo info = getObjectInfo(deviceKey, handle);
		if (info != null) {			
			FileItem item = currentStorage.createItemAt(parent, info, parentHandle);
			if (parent == currentStorage.getCurrentPath()) {
				currentItems.add(item);
				recentItems.add(item);
			}		
			return item.getPath();
		}
		return null;
	}
	
	/**
	 * The data array holds folders in [0], files in [1] and bytes in [2]. Folders are left to
	 * addFolderSize, and the size is read unsigned.
	 */
	private void addFileSize(MtpObjectInfo child, long []data)
	{
		if (child.getFormat() != MtpConstants.FORMAT_ASSOCIATION) {
			data[2] += FileUtils.toUnsignedLong(child.getCompressedSize());
			data[1] += 1;
		}
	}
	
	/**
	 * Counts folders into data[0] and files into data[1], recursing into each folder through
	 * getObjectInfos. A null child list stops the walk of the rest of that level.
	 */
	private void countObjects(ArrayList list, int []data)
	{
		
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			MtpObjectInfo item = (MtpObjectInfo)ii.next();
			if (item.getFormat() != MtpConstants.FORMAT_ASSOCIATION) {
				data[1]++;
			}
			else {
				data[0]++;
				ArrayList list2 = (ArrayList)getObjectInfos(deviceKey, storageId, item.getObjectHandle());
				if (list2 == null)
					break;
				countObjects(list2, data);
			}
		}
	}
	public static void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	/**
	 * Compares canonical paths, so a child such as /a/b/../c resolves to /a/c and is not inside
	 * /a/b. The separator is appended so /a/bc is not taken as inside /a/b. An IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(File dir, File child) {
		try {
			String base = dir.getCanonicalPath();
			String target = child.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Counts the folder into data[0], then lists its children by raw handle straight from the
	 * device, recursing into subfolders and adding file sizes. It returns early, leaving partial
	 * totals, when cancelled is set or a child has no info.
	 */
	private void addFolderSize(MtpObjectInfo folder, long []data)
	{
		if (folder.getFormat() != MtpConstants.FORMAT_ASSOCIATION)
			return;

		data[0]++;
		MtpDevice device = getDevice(deviceKey);
		int h = folder.getObjectHandle();
		if (h == 0)
			h = -1;

		if (device != null) {
			// A format argument of 0 asks for children of every format. Handle 0 was mapped to -1
			// just above, as in isStorageEmpty.
			int []handles = device.getObjectHandles(storageId, 0, h);

			if (cancelled)
				return;

			if (handles != null) {
				for(int handle:handles) {
					MtpObjectInfo childInfo = device.getObjectInfo(handle);
					if (childInfo == null || cancelled)
						return;

					if (childInfo.getFormat() == MtpConstants.FORMAT_ASSOCIATION)
						addFolderSize(childInfo, data);
					else
						addFileSize(childInfo, data);
				}			
			}
		}
	}
	
	/**
	 * Returns true when the device is unknown or the folder lists no child handles.
	 */
	private boolean isStorageEmpty(String deviceKey, int storageId, int parentHandle)
	{
		MtpDevice device = getDevice(deviceKey);

		boolean storageEmpty = true;
		if (device != null) {
			int h = parentHandle;
			if (h == 0)
				h = -1;

			int []handles = device.getObjectHandles(storageId, 0, h);
			if (handles != null && handles.length > 0 )
				storageEmpty = false;
		}
		return storageEmpty;
	}

	private void addAllSizes(ArrayList list, long []data)
	{
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			MtpObjectInfo item = (MtpObjectInfo)ii.next();
			if (item.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
				addFolderSize(item, data);				
			}
			else {
				addFileSize(item, data);
			}
		}
	}
	
	/**
	 * Adds into the caller's array instead of a new one, so repeated calls sum several items.
	 * Folders go through addFolderSize, which honours cancelled; a file adds one count and its
	 * size.
	 */
	public long []fillSize(FileItem item, long []sizes) {
		ArrayList newList = new ArrayList();
		newList.add(item.getObjectInfo());
		if (item.isDirectory()) {
			addAllSizes(newList, sizes);
		}
		else {
			sizes[1]++;
			sizes[2] += item.getSize();
		}		
		return sizes;
	}

	/**
	 * Returns a fresh array of folders, files and bytes. Folders are walked with collectSizes,
	 * which ignores cancelled. A single 10-byte file gives {0, 1, 10}.
	 */
	public long []getSizes(FileItem item) {
		long []sizes = new long[3];
		ArrayList newList = new ArrayList();
		newList.add(item.getObjectInfo());
		if (item.isDirectory()) {
			collectSizes(newList, sizes);
		}
		else {
			sizes[1] += 1;
			sizes[2] = item.getSize();
		}
		return sizes;
	}
	/**
	 * Does the same walk as countObjects but also sums unsigned byte sizes. A null child list ends
	 * that level.
	 */
	public void collectSizes(List list, long []data) {
		
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			MtpObjectInfo item = (MtpObjectInfo)ii.next();
			if (item.getFormat() != MtpConstants.FORMAT_ASSOCIATION) {
				data[2] += FileUtils.toUnsignedLong(item.getCompressedSize());
				data[1] += 1;
			}
			else {
				data[0] += 1;
				ArrayList list2 = (ArrayList)getObjectInfos(deviceKey, storageId, item.getObjectHandle());
				if (list2 == null)
					break;
				collectSizes(list2, data);
			}
		}
	}

	public long getTotalSize(FileItem item) {
		long []sizes = getSizes(item);
		return sizes[2];
	}

	public static HashMap getStorageMap() {
		return storageMap;
	}

	/**
	 * Rebuilds the map in place and returns the same static instance.
	 */
	public HashMap reloadStorageMap() {
		reloadDevices();
		return storageMap;
	}

	/**
	 * Registers for device add and remove events, then builds the storage map.
	 */
	public MtpHostBrowser(Global global1) {
		super(global1.getApplicationContext());
		global = global1;
		context2 = global1.getApplicationContext();

		registerListener();

		pathStack = new Stack();
		reloadDevices();
	}

	/**
	 * Creates one MtpStorage per storage id of each device. Two storages with the same description
	 * share one key, and the later one replaces the earlier. Synchronized with enterStorage's
	 * look-up, which LoadFilesTask makes on its own thread while the UI thread reloads.
	 */
	private synchronized void reloadDevices() {
		// When Global.isStorageEnabled(1) is false the map is only emptied, so no MTP storage is
		// offered.
		if (!Global.isStorageEnabled(1)) {
			storageMap.clear();
			return;
		}

		mtpDevices = getDevices();
		storageMap.clear();
		Iterator ii = mtpDevices.iterator();
		while(ii.hasNext()) {
			MtpDevice device = (MtpDevice)ii.next();
			int []storages = device.getStorageIds();
			int deviceId = device.getDeviceId();
			if (storages != null) {			
				for(int ix = 0; ix < storages.length; ix++) {
					int _id = deviceId;
					MtpStorage storage = new MtpStorage(global, context2, _id, storages[ix], this);
					storageMap.put(storage.getDeviceDescription(), storage);
				}
			}
		}
	}

	/**
	 * Deletes each item by handle and, on success, drops it from currentItems and currentStorage
	 * if it is listed. A NullPointerException, for instance while currentItems is still null, ends
	 * the loop and returns the count so far.
	 */
	public int deleteItems(List list) {
		int deletedCount = 0;
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			FileItem item = (FileItem)ii.next();
			try {
				if (deleteObject(deviceKey, item.getObjectHandle()))
				{
					deletedCount++;
					if (currentItems.contains(item)) {
						currentItems.remove(item);
						currentStorage.removeChild(item.getObjectHandle());
					}
				}
			}
			catch(NullPointerException ne) {
				return deletedCount;
			}

		}
		return deletedCount;
	}

	/**
	 * A swallowed NullPointerException leaves the result false, because deleted is only set after
	 * the cache update.
	 */
	public boolean deleteItem(FileItem item) {
		int handle = item.getObjectHandle();
		boolean deleted = false;
		try {
			if (deleteObject(deviceKey, handle)) {
				if (currentItems.contains(item)) {
					currentItems.remove(item);
					currentStorage.removeChild(handle);
				}
				deleted = true;
			}
		}
		catch(NullPointerException ne) {

		}
		return deleted;
	}
	/**
	 * Files can always be deleted; a folder with info can be deleted only when the device lists no
	 * children under it.
	 */
	public boolean canDelete(FileItem item) {
		if (item.isDirectory() && item.getObjectInfo() != null)
			return isStorageEmpty(deviceKey, storageId, item.getObjectInfo().getObjectHandle());
		return true;
	}

	/**
	 * Sets the file-name property on the device, then re-reads the info and swaps the old FileItem
	 * for a child built from it. The new item is appended to the end of currentItems, not put back
	 * at the old index.
	 */
	public boolean renameItem(FileItem item, String newName) {
		int handle = item.getObjectHandle();
		boolean result = false;
		if (sendObjectPropValue(deviceKey, handle, MtpConstants.PROPERTY_OBJECT_FILE_NAME, newName)) {
			MtpObjectInfo info2 = getObjectInfo(deviceKey, handle);
			int index = currentItems.indexOf(item);
			currentItems.remove(index);
			FileItem newItem = currentStorage.createChildItem(item, info2);
			currentItems.add(newItem);

			result = true;
		}
		return result;
	}
	/**
	 * Decodes the bytes the device returns and scales them to the thumb_w by thumb_h dimensions.
	 * Returns null when there is no data or it cannot be decoded.
	 */
	public Bitmap getThumbnail(int w, int h) {
		byte []data = getThumbnail(deviceKey, w);
		Bitmap thumb = null;

		Bitmap decoded = (data != null) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		if (decoded != null) {
			Bitmap bitmap = Bitmap.createScaledBitmap(decoded,
					(int) context2.getResources().getDimension(R.dimen.thumb_w),
					(int) context2.getResources().getDimension(R.dimen.thumb_h), false);
			if (bitmap != null)
				thumb = bitmap;
		}
		return thumb;
	}
	/**
	 * Returns folders in [0] and files in [1]; a plain file gives {0, 1}.
	 */
	public int[] getObjectCounts(FileItem item) {
		int []data = new int[2];
		ArrayList newList = new ArrayList();
		newList.add(item.getObjectInfo());
		if (item.isDirectory()) {
			countObjects(newList, data);
		}
		else {
			data[1] ++;
		}
		return data;
	}
	public boolean copyFileTo(MtpObjectInfo info, String destPath, FileTransferThread2 callback) {
		return copyFileTo(deviceKey, info, destPath, callback);
	}

	/** copyFileTo from the device named sourceKey, which copyTree passes for its source. */
	private boolean copyFileTo(String sourceKey, MtpObjectInfo info, String destPath, FileTransferThread2 callback) {

		// The target is destPath plus the object's name, and a name that resolves outside destPath
		// is refused.
		File dir = new File(destPath);
		File target = new File(dir, info.getName());
		if (!isInsideDir(dir, target))
			return false;
		String path = target.getAbsolutePath();
		int objectID = info.getObjectHandle();
		long size = FileUtils.toUnsignedLong(info.getCompressedSize());
		FileWriteMonitor monitor = null;
		// Above 50 MiB (52,428,800 bytes), and only with a callback, a FileWriteMonitor reports
		// pending bytes while importFile blocks. It is cancelled whatever the result.
		if (callback != null && size > ((long)50 * 1024 * 1024)) {			
			monitor = new FileWriteMonitor(this, path, callback);
			monitor.start();
		}
		boolean res = importFile(sourceKey, objectID, path, info.getCompressedSize());
		if (monitor != null)
			monitor.cancel();
		return res;
	}
	public File downloadFile(MtpObjectInfo info, String destPath, OpenFileTask progressCallback, boolean monitor) {

		// Folders cannot be downloaded and return null.
		if (info.getFormat() == MtpConstants.FORMAT_ASSOCIATION)
			return null;

		File dir = new File(destPath);
		File target = new File(dir, info.getName());
		if (!isInsideDir(dir, target))
			return null;
		String path = target.getAbsolutePath();
		// mkdir returns false for an existing directory, so only a non-directory at destPath
		// counts as failure. Only the last path segment is created.
		if (!dir.mkdir()) {
			if (!dir.isDirectory())
				return null;
		}
		
		int objectID = info.getObjectHandle();
		int size = info.getCompressedSize();

		DownloadProgressMonitor progressMonitor = null;
		if (monitor)
		{			
			progressMonitor = new DownloadProgressMonitor(this, info, path, progressCallback);
			progressMonitor.start();
		}
	
		// progressCallback must be non-null when monitor is true, because success forces 100
		// through it. On failure the partial file is deleted.
		if (importFile(deviceKey, objectID, path, size)) {
			if (progressMonitor != null) {
				progressMonitor.cancel();
				progressCallback.reportProgress(100);
			}

			return new File(path);
		}
		else {
			// Stopped here too: the file is gone, so the monitor would otherwise poll forever.
			if (progressMonitor != null)
				progressMonitor.cancel();
			File file = new File(path);
			file.delete();
		}
		return null;
	}

	/**
	 * Copies from the given device and storage, not the current ones. Folders are created locally
	 * and their children copied depth-first, stopping at the first failure. Files go through
	 * copyFileTo with no progress callback, and any exception, including a null child list, yields
	 * false.
	 */
	public boolean copyTree(MtpObjectInfo info, String dest, String deviceKey, int storageId) {
		try {
			if (!isInsideDir(new File(dest), new File(dest, info.getName())))
				return false;

			if (info.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
				File current = new File(dest, info.getName());
				current.mkdir();
				List list2 = getObjectInfos(deviceKey, storageId, info.getObjectHandle());

				Iterator ii2 = list2.iterator();
				while(ii2.hasNext()) {
					MtpObjectInfo info2 = (MtpObjectInfo)ii2.next();
					if (!copyTree(info2, current.getAbsolutePath(), deviceKey, storageId))
						return false;
				}
			}
			else {
				return copyFileTo(deviceKey, info, dest, null);
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}

	}

	/**
	 * Does the same depth-first walk as copyTree, but on the current device and with progress.
	 * Each object increments the callback count and, when global.isDirty(), posts what=2 with the
	 * processed count and name to uiHandler. Cancellation is checked before each child and before
	 * each file.
	 */
	public boolean copyRecursive(MtpObjectInfo info, String dest, FileTransferThread2 callback, Handler uiHandler) {
		try {
			if (TextUtils.isEmpty(info.getName())) {
				return false;
			}

			if (!isInsideDir(new File(dest), new File(dest, info.getName()))) {
				return false;
			}

			if (info.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
				File current = new File(dest, info.getName());
				current.mkdir();
				
				callback.incrementCount();
				if (uiHandler != null && global.isDirty()) {
					Message msg = uiHandler.obtainMessage();
					msg.what = 2; 
					msg.arg1 = callback.getProcessedCount();
					msg.obj = info.getName();
					uiHandler.sendMessage(msg);
				}
				
				List list2 = getObjectInfos(deviceKey, storageId, info.getObjectHandle());

				Iterator ii2 = list2.iterator();
				while(ii2.hasNext()) {
					MtpObjectInfo info2 = (MtpObjectInfo)ii2.next();
					if (callback.isCancelled())
						return false;

					callback.postProgress();
					if (!copyRecursive(info2, current.getAbsolutePath(), callback, uiHandler))
						return false;
				}
			}
			else {
				callback.incrementCount();
				if (uiHandler != null && global.isDirty()) {
					Message msg = uiHandler.obtainMessage();
					msg.what = 2; 
					msg.arg1 = callback.getProcessedCount();
					msg.obj = info.getName();
					uiHandler.sendMessage(msg);
				}

				if (callback.isCancelled())
					return false;
				
				// A failed file copy removes any partial file. A success adds the unsigned size to
				// the callback's bytes and starts a MediaScanner on the new file.
				if (!copyFileTo(info, dest, callback)) {
					File file = new File(dest, info.getName());
					if (file.exists())
						file.delete();
					return false;
				}
				callback.addBytes(FileUtils.toUnsignedLong(info.getCompressedSize()));
				callback.postProgress();
				new MediaScanner(global, dest + "/" + info.getName(), false);
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	public int getDepth() {
		return pathStack.size();
	}
	/**
	 * For example, the stack [key, "/DCIM", "/Camera"] gives key + "/DCIM/Camera".
	 */
	public String getPath() {
		String path = "";
		for(int ix = 0; ix < pathStack.size(); ix++)
			path += (String)pathStack.get(ix);
		return path;
	}

	/**
	 * Storage mode reads as false whenever Global.isStorageEnabled(1) is false.
	 */
	public boolean isStorageMode() {
		return (Global.isStorageEnabled(1)?storageMode:false);
	}

	@Override
	public void onDeviceAdded(MtpDevice device) {
		reloadDevices();		
	}

	@Override
	public void onDeviceRemoved(MtpDevice device) {
		storageMap.clear();
		
	}
	
	public int getStorageId()
	{
		return storageId;
	}
	
	public String getDeviceKey()
	{
		return deviceKey;
	}

	public void setStorageMode(boolean sMode) {
		storageMode = sMode;
	}
	public void clearRecent() {
		if (!recentItems.isEmpty())
			recentItems.clear();
	}

	/**
	 * Matches names exactly and case-sensitively against the folder being shown, and logs the name
	 * it looks for.
	 */
	public boolean hasItemNamed(String name) {
		boolean exists = false;
		Log.e("FileManger", "exists = " + name);

		for(int ix = 0; ix < currentItems.size(); ix++) {
			FileItem item = (FileItem)currentItems.get(ix);
			String itemName = item.getName();
			if (itemName.equals(name))
				return true;
		}		
		return exists;
	}
	/**
	 * Sends a zero-size folder object under the current folder, then re-reads it and accepts it
	 * only if name and format match. The new item joins currentItems and recentItems; otherwise
	 * the result is null.
	 */
	public FileItem createFolder(String name) {
		int currentID = currentStorage.getCurrentId();
		int newID = sendObjectInfo(deviceKey, storageId, currentID, 
				MtpConstants.FORMAT_ASSOCIATION, 0L, name);
		MtpObjectInfo info = getObjectInfo(deviceKey, newID);
		if (info != null && info.getName().equals(name) && info.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
			FileItem newItem = currentStorage.createItem(info);
			currentItems.add(newItem);
			recentItems.add(newItem);
			return newItem;
		}
		return null;
	}
	/**
	 * Deletes only the direct entries of the temp directory; File.delete fails on non-empty
	 * subdirectories, so those remain.
	 */
	public void clearTempFiles() {
		File temp = new File(tempFilePath);
		if (temp.exists()) {
			File []fileList = temp.listFiles();
			if (fileList != null) {
				for(int ix = 0; ix < fileList.length; ix++) {
					File file = fileList[ix];
					file.delete();
				}
			}
		}

	}
	/**
	 * Only stops an import running on the current device; it does not re-list.
	 */
	public void refreshCurrent() {
		stopImport(deviceKey);
	}

	public boolean uploadFile(File file, boolean subDirs, 
			FileTransferThread2 progressCallback,
			int parentHandle, MtpObjectPath parent, boolean scanMedia) {
		// Returns false at once when subDirs is true, so the recursive calls always pass false
		// down.
		if (subDirs)
			return false;

		if (TextUtils.isEmpty(file.getAbsolutePath())) {
			return false;
		}

		String name = file.getName();
		// With parentHandle -1 and a null parent, the upload targets the folder being shown.
		if (parentHandle == -1 && parent == null) {
			parentHandle = currentStorage.getCurrentId();
			parent = currentStorage.getCurrentPath();
		}

		int format = getFormatForFile(file);
		long size = file.length();
		// Object info is sent first to get the new handle. Folders are cached right away and each
		// child is uploaded under the new handle; files are streamed and cached only after
		// copyObject succeeds. progressCallback must be non-null, and any exception returns false.
		int newID = sendObjectInfo(deviceKey, storageId, parentHandle, format, size, name);
		try {
			if (file.isDirectory() || format == MtpConstants.FORMAT_ASSOCIATION) {
				MtpObjectPath objectPath = addItem(parent, newID, parentHandle);
				progressCallback.postProgress();
				progressCallback.incrementCount();
				if (progressCallback != null && progressCallback.uiHandler != null && global.isDirty()) {
					Message msg = progressCallback.uiHandler.obtainMessage();
					msg.what = 2; 
					msg.arg1 = progressCallback.getProcessedCount();
					msg.obj = file.getName();
					progressCallback.uiHandler.sendMessage(msg);
				}
				
				File []children = file.listFiles();
				if (children != null) {
					for (File child:children)
					{
						if (!uploadFile(child, subDirs, progressCallback,
								newID, objectPath, scanMedia))
							return false;
					}
				}
				if (scanMedia)
					new MediaScanner(global,file.getAbsolutePath(), true);
			}
			else {

				progressCallback.incrementCount();
				
				if (progressCallback != null && progressCallback.uiHandler != null && global.isDirty()) {
					Message msg = progressCallback.uiHandler.obtainMessage();
					msg.what = 2; 
					msg.arg1 = progressCallback.getProcessedCount();
					msg.obj = file.getName();
					progressCallback.uiHandler.sendMessage(msg);
				}

				if (progressCallback != null && progressCallback.isCancelled())
				{
					return false;
				}
				
				ParcelFileDescriptor pfed = 
						ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

				if (!copyObject(newID, parentHandle, parent, size, pfed, progressCallback)) {
					pfed.close();				
					return false;
				}

				pfed.close();
				addItem(parent, newID, parentHandle);
				progressCallback.addBytes(size);
				progressCallback.postProgress();
				if (scanMedia)
					new MediaScanner(global,file.getAbsolutePath(), true);
			}
		} catch (Exception e) {	return false; }

		return true;
	}

	// direction 1 enters a folder, 2 goes back up, 3 returns the current list unchanged
	public List navigate(FileItem item, int direction) {
		// Other directions, such as 0, leave pathStack unchanged and re-list through
		// currentStorage.
		if (direction == 1) {
			pathStack.push("/" + item.getName());
		}
		else if (direction == 2) {
			pathStack.pop();
		}
		else if (direction == 3) {
			return currentItems;
		}		
		if (currentStorage == null)
			return null;
		currentItems = currentStorage.navigate(item, direction);
		// The list is sorted by the app settings and handed out as a read-only view, so callers
		// cannot change currentItems through it.
		FileItemSorter.sortItems(currentItems, global.getAppSettings().isSortingOption2Default(), global.getAppSettings().getSortingOption1());
		return Collections.unmodifiableList(currentItems);
	}
	public MtpStorage getCurrentStorage() {
		return currentStorage;
	}
	public boolean isRoot() {
		// Root means storage mode with only the storage key on the stack.
		return (storageMode && pathStack.size() <= 1);
	}
	/**
	 * Closes every device from the last reload, clears openDevices and resets the shared root
	 * path.
	 */
	public void closeDevices() {
		if (mtpDevices != null) {
			Iterator ii = mtpDevices.iterator();
			while(ii.hasNext()) {
				MtpDevice device = (MtpDevice)ii.next();
				device.close();
			}
		}
		openDevices.clear();
		MtpObjectPath.resetRoot();
	}

	/**
	 * Maps the text after the last dot of the absolute path, ignoring case, to an MTP format.
	 * Anything unmatched, or a path without a dot, becomes FORMAT_UNDEFINED: "a.Mp3" gives
	 * FORMAT_MP3 and "a.jpg" gives FORMAT_UNDEFINED.
	 */
	private int getFormatForFile(File file) {
		if (file.isDirectory())
			return MtpConstants.FORMAT_ASSOCIATION;
		else {
			String fname = file.getAbsolutePath();
			String extension = new String();
			if (fname.lastIndexOf(".") >= 0)
			{
				extension = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
			}
			return (extension.equalsIgnoreCase("JPEG")?MtpConstants.FORMAT_EXIF_JPEG:
				extension.equalsIgnoreCase("MP3")?MtpConstants.FORMAT_MP3:
				extension.equalsIgnoreCase("3GPA")?MtpConstants.FORMAT_3GP_CONTAINER:
				extension.equalsIgnoreCase("bmp")?MtpConstants.FORMAT_BMP:
				extension.equalsIgnoreCase("avi")?MtpConstants.FORMAT_AVI:
				extension.equalsIgnoreCase("mpeg")?MtpConstants.FORMAT_MPEG:
				extension.equalsIgnoreCase("html")?MtpConstants.FORMAT_HTML:
				extension.equalsIgnoreCase("JPEG")?MtpConstants.FORMAT_EXIF_JPEG:
					MtpConstants.FORMAT_UNDEFINED);
		}
	}

	public void registerListener() {
		addListener(this);
	}
	
	public void unregisterListener() {
		removeListener(this);
	}

	/**
	 * Unlike enterStorage, this leaves deviceKey, storageId and pathStack unchanged.
	 */
	public void selectStorage(String key) {
		currentStorage = (MtpStorage)storageMap.get(key);
	}

	/**
	 * Resets the path to the key alone, and only the map lookup is synchronized, matching
	 * reloadDevices. If found, deviceKey and storageId come from the storage, and its root is
	 * listed with navigate(null, 0) and sorted. An unknown key returns null, with the path still
	 * reset.
	 */
	public List enterStorage(String key) {
		pathStack.clear();
		pathStack.push(key);
		synchronized (this) {
			currentStorage = (MtpStorage)storageMap.get(key);
		}
		if (currentStorage != null) {
			deviceKey = currentStorage.getDeviceName();
			storageId = currentStorage.getStorageId();
			currentItems = currentStorage.navigate(null, 0);
			FileItemSorter.sortItems(currentItems, global.getAppSettings().isSortingOption2Default(), global.getAppSettings().getSortingOption1());
			return Collections.unmodifiableList(currentItems);
		}
		return null;
	}

	/**
	 * Returns false if any file, at any depth, has an unsigned size of 4294967295 or more.
	 * getCompressedSize is an int, so read unsigned it tops out at that value and only that value
	 * fails. Folders whose child list is null are skipped.
	 */
	public boolean isWithinSizeLimit(ArrayList list) {
		boolean isWithinLimit = true;
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			MtpObjectInfo item = (MtpObjectInfo)ii.next();
			if (item.getFormat() != MtpConstants.FORMAT_ASSOCIATION) {
				long size = FileUtils.toUnsignedLong(item.getCompressedSize());
				if (size >= 4294967295L) {
					isWithinLimit = false;
					break;
				}
			}
			else {
				ArrayList list2 = (ArrayList)getObjectInfos(deviceKey, storageId, item.getObjectHandle());
				if (list2 != null) {
					isWithinLimit = isWithinSizeLimit(list2);
					if (!isWithinLimit)
						break;
				}
			}
		}
		return isWithinLimit;
	}

	/**
	 * Streams fd into the object made by sendObjectInfo. Above 50 MiB, a CopySizeMonitor reports
	 * progress through callback until sendObject returns.
	 */
	public boolean copyObject(int fileID, int parentObject, MtpObjectPath parentPath, long size, ParcelFileDescriptor fd, FileTransferThread2 callback) {

		CopySizeMonitor monitor = null;		
		if (size > ((long)50 * 1024 * 1024))
		{
			monitor = new CopySizeMonitor(this, fileID, parentObject, parentPath, callback);
			monitor.start();
		}

		boolean result = sendObject(deviceKey, fileID, size, fd);

		if (monitor != null)
			monitor.cancel();
		return result;
	}
	/**
	 * Clears the whole map as soon as one storage's device is no longer returned by getDevice.
	 */
	public void checkDevices() {
		Collection values = storageMap.values();
		Iterator ii = values.iterator();
		while(ii.hasNext()) {
			MtpStorage storage = (MtpStorage)ii.next();
			if (getDevice(storage.getDeviceName()) == null) {
				storageMap.clear();
				break;
			}
		}
	}
		
}
