/*
 * Memory cache of bitmaps keyed by strings, whose capacity is counted in bytes: each entry charges
 * its bitmap's byte count against the size given to the constructor.
 */
package com.almero.filemanager.search.engine;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {

	final ThumbnailLoader owner;

	BitmapLruCache(ThumbnailLoader loader, int size) {
		super(size);
		this.owner = loader;
	}

	protected int bitmapSize(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * LruCache calls this untyped override, which casts and delegates to bitmapSize.
	 */
	protected int sizeOf(Object key, Object value) {
		return this.bitmapSize((String) key, (Bitmap) value);
	}
}
