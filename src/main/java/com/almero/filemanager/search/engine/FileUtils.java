package com.almero.filemanager.search.engine;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/**
	 * Converts a signed integer into an unsigned long.
	 * 
	 * @param val
	 *            Signed integer.
	 * @return Unsigned long.
	 */
	public static long toUnsignedLong(int val) {
		// Adds 2^32 to negative values, so -1 becomes 4294967295 and non-negative values pass
		// through.
		return val < 0 ? val + 0x100000000L : val;
	}

	/**
	 * Returns space available on the disk fed by the file pointer.
	 * 
	 * @param dir
	 *            file pointer
	 * @return long
	 */
	@SuppressLint("NewApi")
	public static long getUsableSpace(File dir) {
		long nSpace;
		// API 9 and later report usable space directly. Older releases multiply available blocks
		// by block size, widened to long so large volumes do not overflow int.
		if (Build.VERSION.SDK_INT >= 9) {
			nSpace = dir.getUsableSpace();
		} else {
			StatFs stat = new StatFs(dir.getPath());
			nSpace = (long) stat.getBlockSize()
					* stat.getAvailableBlocks();
		}
		return nSpace;
	}
	
	/**
	 * Looks up the external image content uri whose _data column equals the path. Returns null
	 * when either argument is null or no row matches.
	 */
	public static Uri findMediaUri(Context context, String path) {
		
		Uri uri = null;
		
		if (context != null && path != null) {
			ContentResolver resolver = context.getContentResolver();
			String query = "_data = ?";	
			Cursor cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, query, new String[] { path }, null);
			
			if (null != cursor) {
				cursor.moveToNext();
				// Only the first matching row is used.
				if (cursor.getCount() > 0) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (long) id);
				}
				cursor.close();
			}
		}
		
		return uri;
	}
	
    public static String stripExtension(String fileName) {
        String ext = null;
        // Only the last dot counts, so archive.tar.gz gives archive.tar. A name without a dot is
        // returned unchanged.
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            ext = fileName.substring(0, pos);
        } else {
            ext = fileName;
        }
        return ext;
    }
    
	public static String buildCacheKey(FileItem item) {
		
		// Name bytes use the platform default charset and are appended as signed decimal numbers.
		byte[] nameBytes = stripExtension(item.getName()).getBytes();
		
		// Key is date_length_ followed by the name bytes, e.g. "a.jpg" modified at 100 with length
		// 5 gives 100_5_97. The limit is checked before each append, so the key can end a few
		// bytes past 230.
		String key = String.valueOf(item.getDateModified()) + "_"
			+ String.valueOf(item.getSize()) + "_";
		
		// Appends the name's bytes as decimal numbers while the key stays below 230 bytes
		int i = 0;
		while (i < nameBytes.length && key.getBytes().length < 230) {
			key = key + nameBytes[i++];
		}
		
		return key;
	}
}
