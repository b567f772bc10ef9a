/*
 * Keeps JPEG copies of bitmaps on disk, with an access-ordered map from each key to its file path
 * driving eviction. create() checks the directory and free space before building an instance.
 * put() writes a file, records it and trims. get() decodes a downscaled bitmap from a recorded or
 * already present file. restoreFromDisk() only registers an existing file. get and put hold the
 * map's lock for their whole check-then-act sequence.
 */
package com.almero.filemanager.search.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.almero.filemanager.Global;
import com.almero.filemanager.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {

	/**
	 * Matches the "cache_" prefix that buildFilePath puts on every file name.
	 */
	private static final FilenameFilter CACHE_FILTER = new CacheFileFilter();
	/**
	 * maximum number of cached elements
	 */
	private final int maxEntries;
	
	/**
	 * maximum disk storage size
	 */
	private long maxSize = 5242880L;
	/**
	 * current number of cached elements
	 */
	private int entryCount = 0;
	/**
	 * current cache size
	 */
	private int totalSize = 0;
	/**
	 * save path of cache element
	 */
	private File directory;
	/**
	 * file save format
	 */
	private Bitmap.CompressFormat format;
	private int quality;
	
	private Global app;
	
	/**
	 * cache map of element
	 */
	private final Map map;

	/**
	 * The maxSize argument overwrites the value set above, so the caller's limit is the one kept;
	 * the entry limit is fixed at 64.
	 */
	private DiskBitmapCache(Context context, File file, long maxSize) {
		this.maxEntries = 64;
		this.maxSize = 1024 * 1024 * 5;
		this.format = Bitmap.CompressFormat.JPEG;
		this.quality = 100;
		// The true argument gives access order, so the first entry is always the least recently
		// read or written key, which trimToSize evicts.
		this.map = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F,
				true));
		directory = file;
		this.maxSize = maxSize;
		app = (Global)context;
	}

	/**
	 * status check of cache directory
	 */
	public static DiskBitmapCache create(Context context, File directory,
			long maxSize) {
		if (!directory.exists()) {
			directory.mkdir();
		}

		// Returns null when the path is not a writable directory, or when usable space is not
		// strictly greater than maxSize; callers must handle a null result.
		return !directory.isDirectory() || !directory.canWrite()
				|| FileUtils.getUsableSpace(directory) <= maxSize ? null
				: new DiskBitmapCache(context, directory, maxSize);
	}

	/**
	 * delete cache element
	 */
	private void trimToSize() {
		// Evicts at most four entries per call, so the cache can stay over its limits until later
		// puts trim more.
		for (int trimCount = 0; trimCount < 4; trimCount++) {
			if (entryCount <= maxEntries && totalSize <= maxSize) {
				break;
			}
			Iterator iterator = map.entrySet().iterator();
			Map.Entry entry = (Map.Entry) iterator.next();
			File files = new File((String) entry.getValue());
			// The length is read before delete(), because afterwards the file would report 0 and
			// totalSize would stay too high.
			long fileSize = files.length();
			map.remove(entry.getKey());
			files.delete();
			entryCount = map.size();
			totalSize = (int) ((long) totalSize - fileSize);
		}
	}

	/**
	 * Bitmap save of cache directory
	 */
	private boolean writeBitmap(Bitmap bitmap, String fileName)
			throws IOException {
		OutputStream outStream = null;

		boolean fileWriteOK;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(
					fileName), 8192);
			// compress returns false if encoding fails; the finally block closes the stream on
			// that path and on an exception.
			fileWriteOK = bitmap.compress(this.format, this.quality, outStream);
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}

		return fileWriteOK;
	}

	/**
	 * add element to map
	 */
	private void addEntry(String key, String value) {
		map.put(key, value);
		entryCount = map.size();
		// Adds the file's current length, so this must run after the file is written; a missing
		// file adds 0.
		totalSize = (int) ((long) totalSize + (new File(value)).length());
	}

	/**
	 * read bitmap
	 */
	private Bitmap decodeSampled(String imageUrl, String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeFile(imageUrl, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			// If even the bounds pass runs out of memory, get returns null.
			return null;
		}

		opts.inJustDecodeBounds = false;
		// This 128 is always replaced by the computed scale below.
		opts.inSampleSize = 128;
		// The scales are integer ratios of image size to thumbnail size. For example, a 1000x600
		// image with a 100x100 thumbnail gives 10 and 6, and the larger one, 10, is used.
		int widthScale = (int) (opts.outWidth / app.getResources().getDimension(
				R.dimen.thumb_w));
		int heightScale = (int) (opts.outHeight / app.getResources()
				.getDimension(R.dimen.thumb_h));

		if (widthScale > heightScale) {
			opts.inSampleSize = widthScale;
		} else {
			opts.inSampleSize = heightScale;
		}

		// An odd factor above 1 is raised to the next even number, so 3 becomes 4. Values of 0 or
		// 1 are left as they are, and the decoder treats them as no subsampling.
		if ((int) (opts.inSampleSize) != 1) {
			if ((int) (opts.inSampleSize) % 2 != 0) {
				opts.inSampleSize = ((int) opts.inSampleSize + 1);
			}
		}

		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap resultBitmap = null;

		try {
			resultBitmap = BitmapFactory.decodeFile(imageUrl, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			// When the full decode runs out of memory, the app's icon for imagePath's extension is
			// returned instead.
			resultBitmap = app.getFileIcon(FileItem.extensionOf(imagePath));
		}

		return resultBitmap;
	}

	/**
	 * returns cached bitmap
	 */
	public Bitmap get(String key, String value) {
		synchronized (map) {
			Bitmap bm = null;
			String mapValue = (String) map.get(key);

			if (mapValue != null) {
				bm = decodeSampled(mapValue, value);
				return bm;
			} else {
				// A key missing from the map can still have a file on disk; that file is
				// registered before it is decoded.
				String file = buildFilePath(this.directory, key);
				if ((new File(file)).exists()) {
					addEntry(key, file);
					bm = decodeSampled(file, value);
					return bm;
				}
			}

			return bm;
		}
	}

	/**
	 * returns location and filename of cached bitmap
	 */
	public String buildFilePath(File dir, String s) {
		String encodeStr = null;

		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			// The path is the directory, a separator, "cache_", then the key with every "*"
			// removed and URL-encoded as UTF-8. For example, "a b*c" gives "cache_a+bc".
			encodeStr = new StringBuilder(String.valueOf(dir.getAbsolutePath()))
					.append(File.separator).append("cache_")
					.append(URLEncoder.encode(s.replace("*", ""), "UTF-8"))
					.toString();
		} catch (UnsupportedEncodingException e) {
			Log.e("DiskLruCache", new StringBuilder("createFilePath - ").append(e).toString());
		}

		// Null if encoding fails, after the error is logged.
		return encodeStr;
	}

	public void put(String key, Bitmap bitmap) {
		synchronized (map) {
			// A key already in the map is never rewritten, so a new bitmap under the same key
			// keeps the old file.
			if (map.get(key) == null) {
				try {
					String file = buildFilePath(directory, key);

					if (writeBitmap(bitmap, file)) {
						addEntry(key, file);
						// Only a successful write is recorded and can trigger eviction; I/O errors
						// are logged and dropped.
						trimToSize();
					}
				} catch (FileNotFoundException e) {
					Log.e("DiskLruCache",
							(new StringBuilder("Error in put: ")).append(
									e.getMessage()).toString());
				} catch (IOException e) {
					Log.e("DiskLruCache",
							(new StringBuilder("Error in put: ")).append(
									e.getMessage()).toString());
				}
			}
		}
	}

	/**
	 * check to restore state cache
	 */
	public boolean restoreFromDisk(String key) {
		// True if the key is already mapped or its file exists; in the second case the file is
		// registered without being decoded.
		if (!map.containsKey(key)) {
			String file = buildFilePath(directory, key);

			if ((new File(file)).exists()) {
				addEntry(key, file);
				return true;
			}

			return false;
		} else {
			return true;
		}
	}
}
