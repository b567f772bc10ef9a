/*
 * Accepts only names that start with "cache_", the prefix buildFilePath gives every cached file.
 */
package com.almero.filemanager.search.engine;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return name.startsWith("cache_");
	}
}
