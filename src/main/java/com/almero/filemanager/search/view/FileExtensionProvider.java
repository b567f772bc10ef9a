/*
 * Supplies extension lists per file category from string-array resources, reading the resources
 * again on every call; SearchEngine passes it to the FileSearcher it builds.
 */
package com.almero.filemanager.search.view;

import android.content.res.Resources;

import com.almero.filemanager.R;

public class FileExtensionProvider
{
	private final Resources resources;

	public FileExtensionProvider(Resources r)
	{
		this.resources = r;
	}

	public String[] getImageExtensions()
	{
		return this.resources.getStringArray(R.array.extImages);
	}

	public String[] getVideoExtensions()
	{
		return this.resources.getStringArray(R.array.extMovies);
	}

	public String[] getMusicExtensions()
	{
		return this.resources.getStringArray(R.array.extMusic);
	}

	public String[] getDocumentExtensions()
	{
		return this.resources.getStringArray(R.array.extDocs);
	}

	/**
	 * Read from its own array, separate from the document list returned above.
	 */
	public String[] getPickerDocumentExtensions()
	{
		return this.resources.getStringArray(R.array.extDocs_Picker);
	}
}
