/*
 * Produces thumbnail bitmaps for FileItems. getThumbnail checks the memory LruCache, then the
 * MediaStore image thumbnail, then a disk cache. As a last step it decodes a thumbnail itself:
 * over MTP, from a Base64 preview in a JSON ".dhf" file, or as a down-sampled local decode. A
 * bitmap found after the memory check goes to cacheThumbnail. That method writes it to disk and
 * recycles it when restoreFromDisk returns false, then loads the disk copy into memory. Because of
 * that recycling, getThumbnail returns the memory copy when the original was recycled.
 */
package com.almero.filemanager.search.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mtp.MtpObjectInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;

import com.almero.filemanager.Global;
import com.almero.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailLoader {

	private final Global global;
	private LruCache memoryCache;
	private DiskBitmapCache diskCache;

	public ThumbnailLoader(Global global) {
		this.global = global;
		ActivityManager manager = (ActivityManager) this.global
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		// One-eighth of the app's memory class in bytes. A memory class of 64 gives 8,388,608.
		int cachSize = (1024 * 1024 * memoryClass) / 8;
		memoryCache = new BitmapLruCache(this, cachSize);
		// The disk cache limit is 10,485,760 bytes.
		long maxcacheSize = 1024 * 1024 * 10;
		diskCache = DiskBitmapCache.create(this.global, cacheFolder(this.global, "thumbnails"), maxcacheSize);
	}

	private Bitmap loadMtpThumbnail(MtpObjectInfo oInfo) {
		return (global.getMtpHost().getThumbnail(
				oInfo.getObjectHandle(), oInfo.getThumbCompressedSize()));
	}

	/**
	 * Expects a JSON array whose first object holds a Base64 image under "preview". Read, parse
	 * and missing-key errors all return null.
	 */
	private Bitmap decodeJsonPreview(File F) {
		Bitmap thumb = null;
		
		// get image(Base64 format) from dhf(JSON format) file
		String imagePath = F.getPath();
		String jsonData = "";
		String image = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(F);
			byte[] b = new byte[fis.available()];
			while (b.length > 0 && fis.read(b) != -1) {}
			fis.close();
			
			jsonData = new String(b);
			JSONArray jsonArray = new JSONArray(jsonData);
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			image = jsonObj.getString("preview");
			if (image == null)
				return thumb;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return thumb;
		} catch (IOException e) {
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
			return thumb;
		} catch (JSONException e) {
			e.printStackTrace();
			return thumb;
		}
		byte[] bitmapArray = Base64.decode(image, Base64.DEFAULT);
			
		if (bitmapArray != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the image size, without allocating pixels.
			opts.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				return thumb;
			}
			
			opts.inJustDecodeBounds = false;
			// If the shorter side fits within thumb_w, no down-sampling is done. Otherwise the
			// sample size is the larger side ratio minus one. For 800x600 with both thumb sizes
			// 100, that is max(8, 6) - 1 = 7.
			int length = Math.min(opts.outWidth, opts.outHeight);
			opts.inSampleSize = 128;
			int thumbW = (int) global.getResources().getDimension(R.dimen.thumb_w);
			int thumbH = (int) global.getResources().getDimension(R.dimen.thumb_h);
			if (length <= thumbW) {
				opts.inSampleSize = 1;
			} else {
				opts.inSampleSize = Math.max(opts.outWidth / thumbW, opts.outHeight / thumbH) - 1;
			}
			opts.inPurgeable = true;
			try {
				thumb = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return thumb;
	}
	private Bitmap loadFromDisk(String cacheKey, String fileType) {
		Bitmap thumb = diskCache.get(cacheKey, fileType);
		return thumb;
	}

	/**
	 * Uses the external cache dir when storage is mounted, trying ensureCacheDir once if that dir
	 * is null, and falls back to the internal cache dir. The subfolder is only named here, not
	 * created.
	 */
	private static File cacheFolder(Context context, String cachePath) {
		String cacheRootPath = null;
		File result = null;
		String cacheState = Environment.getExternalStorageState();
		if (cacheState.equals(Environment.MEDIA_MOUNTED)) {
			cacheRootPath = context.getExternalCacheDir() != null
					? context.getExternalCacheDir().getPath() : ensureCacheDir(context) && context.getExternalCacheDir() != null
					? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
		} else {
			cacheRootPath = context.getCacheDir().getPath();
		}
		cacheRootPath += (File.separator + cachePath);
		result = new File(cacheRootPath);
		return result;
	}
	public static boolean ensureCacheDir(Context context) {
		String rootDirectory = null;
		rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		rootDirectory += ("/Android/data/" + context.getPackageName() + "/cache/");
		File baseDir = new File(rootDirectory);
		// mkdirs returns false when the folder already exists, so exists() is checked too.
		boolean makeDirectories = baseDir.mkdirs();
		if (!baseDir.exists() && !makeDirectories) {
			Log.e("Filemanager", "Can't create base directory: " + baseDir.getPath());
			return false;
		}
		return true;
	}

	/**
	 * When restoreFromDisk returns false, the bitmap is written to disk and then recycled, so
	 * callers must not use it afterwards. The memory entry is filled from the disk copy. With no
	 * disk cache nothing happens.
	 */
	private void cacheThumbnail(String cacheKey, Bitmap bitmapThumb, String fileType) {
		if (diskCache != null) {
			if (!diskCache.restoreFromDisk(cacheKey)) {
				diskCache.put(cacheKey, bitmapThumb);
				bitmapThumb.recycle();
			}
			Bitmap memThumb = getFromMemory(cacheKey);
			if (memThumb == null) {
				Bitmap flush = diskCache.get(cacheKey, fileType);
				if (flush != null) memoryCache.put(cacheKey, flush);
			}
		}
	}

	public Bitmap getThumbnail(FileItem item) {
		Bitmap bitmapThumb = null;
		String cacheKey = null;
		String fileExtension = FileItem.extensionOf(item.getName());
		cacheKey = FileUtils.buildCacheKey(item);
		bitmapThumb = getFromMemory(cacheKey);
		if (bitmapThumb != null) {
			return bitmapThumb;
		}
		bitmapThumb = queryMediaStoreThumbnail(item);
		if (bitmapThumb != null) {
			cacheThumbnail(cacheKey, bitmapThumb, fileExtension);
			// May return null if the disk copy could not be read back into memory.
			return bitmapThumb.isRecycled() ? getFromMemory(cacheKey) : bitmapThumb;
		}
		bitmapThumb = loadFromDisk(cacheKey, fileExtension);
		if (bitmapThumb != null) {
			cacheThumbnail(cacheKey, bitmapThumb, fileExtension);
			return bitmapThumb;
		}
		bitmapThumb = decodeFileThumbnail(item);
		if (bitmapThumb != null)
			cacheThumbnail(cacheKey, bitmapThumb, fileExtension);
		if (bitmapThumb != null && bitmapThumb.isRecycled())
			bitmapThumb = getFromMemory(cacheKey);

		return bitmapThumb;
	}

	/**
	 * MTP items use the host thumbnail. A local file with the exact lowercase extension "dhf" uses
	 * its JSON preview. Any other local file is decoded directly.
	 */
	private Bitmap decodeFileThumbnail(FileItem item) {
		Bitmap thumb = null;
		if (item.getObjectInfo() != null) {
			thumb = loadMtpThumbnail(item.getObjectInfo());
		} else {
			String extension = FileItem.extensionOf(item.getName());
			if (extension.equals("dhf")) {
				thumb = decodeJsonPreview(item.getFile());
			} else {
				String imagePath = item.getFile().getPath();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeFile(imagePath, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					thumb = null;
					return thumb;
				}

				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 128;
				// Takes the larger ratio of image size to thumb size and rounds an odd value up to
				// the next even one. 1600x1200 with thumb sizes 100 gives 16. 500x300 gives 5,
				// which becomes 6. An image smaller than the thumb gives 0, which the decoder
				// treats like 1.
				int thumbW = (int) (opts.outWidth / global.getResources().getDimension(R.dimen.thumb_w));
				int thumbH = (int) (opts.outHeight / global.getResources().getDimension(R.dimen.thumb_h));
				int library = thumbW > thumbH ? thumbW : thumbH;
				opts.inSampleSize = library == 1 ? 1 : ((library % 2) != 0 ? library + 1 : library);
				opts.inPurgeable = true;
				// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				try {
					thumb = BitmapFactory.decodeFile(imagePath, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					thumb = null;
				}
			}
		}
		return thumb;
	}
	/**
	 * Looks up the file's MediaStore image row by absolute path and asks for its mini thumbnail.
	 * Files with no image row, and MTP items, get null.
	 */
	private Bitmap queryMediaStoreThumbnail(FileItem item) {
		Bitmap thumbnail = null;
		Cursor contentCursor = null;
		if (item.getFile() != null) {
			String selection = MediaStore.Images.Media.DATA + "=? ";
			contentCursor = this.global.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, selection, new String[] { item.getFile().getAbsolutePath() }, null);
			if (contentCursor != null && contentCursor.moveToFirst()) {
				int contentId = contentCursor.getInt(contentCursor.getColumnIndex(MediaStore.Images.Media._ID));
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(this.global.getContentResolver(), contentId, MediaStore.Images.Thumbnails.MINI_KIND, null);
				contentCursor.close();
				contentCursor = null;
			}
			// Closes the cursor when no row matched. The matched case already closed it and set it
			// to null.
			if (contentCursor != null) contentCursor.close();
		}
		return thumbnail;
	}
	public Bitmap getFromMemory(String cacheKey) {
		return ((Bitmap)this.memoryCache.get(cacheKey));
	}
}
