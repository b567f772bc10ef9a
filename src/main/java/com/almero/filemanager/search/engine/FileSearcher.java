/*
 * Collects file items whose names contain a search fragment, optionally limited to a list of
 * extensions, across one or more storage roots. search() picks the roots and the extension string
 * from the category, storage selection and folder-filter state set by the other methods.
 * scanDirectory then walks the tree, and addFileIfMatch appends matches to the caller's list while
 * reporting progress. Categories 1 to 4 use the extension lists built in the constructor, 0 uses
 * none, and 5 is folder mode driven by filterText and filterIndex.
 */
package com.almero.filemanager.search.engine;

import android.os.Build;
import device.os.Environment;

import com.almero.filemanager.Global;
import com.almero.filemanager.R;
import com.almero.filemanager.search.view.FileExtensionProvider;

import java.io.File;
import java.util.List;

public class FileSearcher {
	private int category = 0;
	private String filterText = "";
	private int filterIndex;
	private boolean recursive = true;
	private int storageSelection = -1;
	private boolean skipNext = false;
	/**
	 * Comma-joined extension lists: {"jpg","png"} becomes "jpg,png".
	 */
	private final String picExtensions;
	private final String musicExtensions;
	private final String videoExtensions;
	private final String docExtensions;
	private final Global app;
	
	FileSearcher(FileExtensionProvider extensions, Global app) {
		this.app = app;
		category = 0;
		picExtensions = joinExtensions(extensions.getImageExtensions());
		musicExtensions = joinExtensions(extensions.getMusicExtensions());
		videoExtensions = joinExtensions(extensions.getVideoExtensions());
		docExtensions = joinExtensions(extensions.getDocumentExtensions());
	}

	private String joinExtensions(String[] exts) {
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < exts.length; ++i) {
			builder.append(exts[i]);
			if (i < exts.length - 1) {
				builder.append(",");
			}
		}
		
		return builder.toString();
	}
	
	private void addFileIfMatch(ProgressNotifier progress, List items,
			String search, File file, String ext) {
		// With an extension list, the item is added once for each entry equal to its extension,
		// ignoring case. Without a list, it is added only when a search string was given, so an
		// empty search with an empty list adds nothing.
		if (ext != null && ext.length() > 0) {
			for (String extension : ext.split(",")) {
				FileItem fileItem = new FileItem(file);

				if (fileItem.getExtension().toLowerCase()
						.equals(extension.toLowerCase())) {
					items.add(fileItem);
					progress.notifyProgress();
				}
			}
		} else if (!search.equals("")) {
			FileItem fileItem = new FileItem(file);
			// A directory whose absolute path is among the favourite paths is pre-marked as
			// selected.
			if (fileItem.isDirectory() && app.getAppSettings().getFavoritePaths().contains(file.getAbsolutePath())) {
				fileItem.setSelected(true);
			}
			items.add(fileItem);
		}
	}
	
	private void scanDirectory(ProgressNotifier progress, List items,
			String path, String search, String ext, boolean recursive) {

		File folder = new File(path);
		// A hidden folder is skipped unless the settings show hidden files, but it still counts
		// one progress step.
		if (folder.isHidden() && !app.getAppSettings().isHidden()) {
			progress.notifyProgress();
			return;
		}

		File[] files = folder.listFiles();
		if (files != null && folder.canRead()) {	
			for (File file : files) {
				if (file.isHidden() && !app.getAppSettings().isHidden()) {
					continue;
				}
				String fileName = file.getName();
				// Files and directories match when the search is empty or their name contains it,
				// ignoring case; "Re" matches "report.pdf".
				if (file.isFile()
						&& (search.equals("") || (fileName.toLowerCase()
								.contains(search.toLowerCase())))) {

					addFileIfMatch(progress, items, search, file, ext);
				} else if (file.isDirectory()) {
					if (search.equals("")
							|| (fileName.toLowerCase().contains(search
									.toLowerCase()))) {
						addFileIfMatch(progress, items, search, file, ext);
					}

					// When path is "/", its subdirectories are matched but not entered.
					if (recursive && file.canRead() && !path.equals("/")) {
						this.scanDirectory(progress, items,
								file.getAbsolutePath(), search, ext, recursive);
					}
				}
			}
		}
		
		// Each scanned directory reports one progress step, besides one for each extension match.
		progress.notifyProgress();
	}

	/**
	 * Leaves storageSelection and skipNext unchanged.
	 */
	void reset() {
		category = 0;
		filterText = "";
		filterIndex = -1;
		recursive = true;
	}

	void setCategory(int category) {
		this.category = category;
	}

	void search(ProgressNotifier progress, List files, String search) {
		// An empty search string does nothing unless the category is 5.
		if (category == 5 || !search.equals("")) {
			
			// A pending skip consumes exactly one call.
			if (skipNext == true) {
				skipNext = false;
				return;
			}
			
			// A storage selection other than -1 scans the storage roots with the category's
			// extension list. In category 5 this branch is bypassed and the filter branch below
			// runs.
			if (storageSelection != -1 && category != 5) {
				String collectionsStore = "";
				if (category == 0) {
					collectionsStore = "";
				} else if (category == 1) {
					collectionsStore = picExtensions;
				} else if (category == 4) {
					collectionsStore = docExtensions;
				} else if (category == 3) {
					collectionsStore = videoExtensions;
				} else if (category == 2) {
					collectionsStore = musicExtensions;
				} else if (category == 5) {
					collectionsStore = filterText;
				}

				// The internal root is scanned only when external storage reports "mounted".
				if ("mounted".equals(Environment.getExternalStorageState())) {
					scanDirectory(progress, files, app.getSearchEngine().getInternalRoot(),
							search, collectionsStore, recursive);
				}
				
				
				// On models other than "almero_sdk_addon", the second external root is also
				// scanned when mounted, and the OTG root when it is mounted and
				// Global.isStorageEnabled(0) holds.
				if (!Build.MODEL.equals("almero_sdk_addon")) {
					if ("mounted".equals(Environment.get2ndExternalStorageState())) {
						scanDirectory(progress, files, app.getSearchEngine().getExternalRoot(),
								search, collectionsStore, recursive);
					}
				

					if (Global.isStorageEnabled(0) 
							&& "mounted".equals(Environment.getOTGStorageState())) {
						scanDirectory(progress, files, app.getSearchEngine().getOtgRoot(),
								search, collectionsStore, recursive);
					}
				}
			} else if (category == 0) {
				// Without a storage selection, categories 0 to 4 search the current path, always
				// recursively.
				scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, "", true);
			} else if (category == 1) {
				scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, picExtensions, true);
			} else if (category == 4) {
				scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, docExtensions, true);
			} else if (category == 3) {
				scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, videoExtensions, true);
			} else if (category == 2) {
				scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, musicExtensions, true);
			} else if (category == 5) {
				// Index 0 scans every available root, 1 the internal root, 2 the external root, 3
				// the OTG root and 4 the current path; -1 or any other value scans nothing.
				switch (filterIndex) {
				case 0:
					scanDirectory(progress, files, app.getSearchEngine().getInternalRoot(), search, filterText, recursive);
					if (app.getSearchEngine().isSecondExternalAvailable()) {
						scanDirectory(progress, files, app.getSearchEngine().getExternalRoot(), search, filterText, recursive);
					}
					
					if (app.getSearchEngine().isOtgAvailable()) {
						scanDirectory(progress, files, app.getSearchEngine().getOtgRoot(), search, filterText, recursive);
					}
					break;
				case 1:
					scanDirectory(progress, files, app.getSearchEngine().getInternalRoot(), search, filterText, recursive);
					break;
				case 2:
					scanDirectory(progress, files, app.getSearchEngine().getExternalRoot(), search, filterText, recursive);
					break;
				case 3:
					if (Global.isStorageEnabled(0)) {
						scanDirectory(progress, files, app.getSearchEngine().getOtgRoot(), search, filterText, recursive);
					}
					break;
				case 4:
					scanDirectory(progress, files, app.getSearchEngine().getCurrentPath(), search, filterText, recursive);
					break;
				}
			}
		}
	}

	void setFilterText(String filterText) {
		// The text is kept, with index 0 (all roots), only when storageSelection is 5; any other
		// selection clears the filter.
		if (this.storageSelection == 5) {
			this.filterText = filterText;
			filterIndex = 0;
			recursive = true;
		} else {
			this.filterText = "";
			filterIndex = -1;
			recursive = true;
		}
	}
	
	/**
	 * Sets the fields directly, without the storageSelection check that setFilterText applies.
	 */
	void restoreState(String filterText, int filterIndex, boolean recursive) {
		this.filterText = filterText;
		this.filterIndex = filterIndex;
		this.recursive = recursive;
	}
	
	void setSkipNext(boolean b) {
		this.skipNext = b;
	}
	
	void clearFilter() {
		this.filterText = "";
		this.filterIndex = -1;
		this.recursive = true;
	}

	void setStorageSelection(int selection) {
		this.storageSelection = selection;
	}
	
	String getFilterText() {
		return this.filterText;
	}
		
	int getFilterIndex() {
		return this.filterIndex;
	}
	
	boolean isRecursive() {
		return this.recursive;
	}
	
	int getStorageSelection() {
		return this.storageSelection;
	}
	
	boolean isSkipNext() {
		return this.skipNext;
	}
	
	public boolean isFolderMode() {
		return category == 5;
	}

	/**
	 * Empty unless the category is 5. Index 0 gives the all-directories string and 1 to 4 the
	 * matching path; index 3 stays empty when OTG storage is disabled.
	 */
	public String getFilterLabel() {
		String label = "";

		if (category == 5) {
			switch (filterIndex) {
			case 0:
				label = app.getString(R.string.all_directories);
				break;
			case 1:
				label = app.getSearchEngine().getInternalRoot();
				break;
			case 2:
				label = app.getSearchEngine().getExternalRoot();
				break;
			case 3:
				if (Global.isStorageEnabled(0)) {
					label = app.getSearchEngine().getOtgRoot();
				}
				break;
			case 4:
				label = app.getSearchEngine().getCurrentPath();
				break;
			}
		}

		return label;
	}
}
