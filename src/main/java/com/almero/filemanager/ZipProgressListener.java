package com.almero.filemanager;

/**
 * What ArchiveWorker reports while it zips or unzips: the entry count and name, the percent of
 * bytes done, and a call to show them. ArchiveTask implements it.
 */
public interface ZipProgressListener {
	void setDoneCount(int count);

	void setEntryName(String name);

	void setPercent(int percent);

	void reportProgress();
}
