package com.almero.filemanager.search.engine;

import android.text.InputFilter;
import android.text.format.DateFormat;

import com.almero.filemanager.CapacityView;
import com.almero.filemanager.DeleteFilesTask;
import com.almero.filemanager.FileManagerSettings;
import com.almero.filemanager.Global;
import com.almero.filemanager.search.view.FileExtensionProvider;

import device.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app-wide file hub, created once by Global.onCreate and handed out by
 * Global.getSearchEngine(). It holds the current location, lists the storage roots, folders and
 * categories from disk, and creates, renames and deletes local files. Listings run on worker
 * threads; the current path is also read from the UI thread.
 *
 * Storages: internal is the primary shared storage, "external" is the microSD card and OTG is
 * the USB drive (device.os.Environment).
 */
public class SearchEngine2 {

	// 최근 파일 목록에 넣을 기간(일)
	private static final int RECENT_DAYS = 7;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The application; the input filters use it for their toasts.
	 */
	final Global context;

	// 이름 입력 필터: / \ : * ? " < > | 문자와 줄바꿈을 막는다.
	public final InputFilter invalidCharFilter = new SymbolInputFilter(this);
	public final InputFilter lineBreakFilter = new LineBreakInputFilter(this);

	private volatile String currentPath;
	/**
	 * The category of the last listCategory call (1 images, 2 movies, 3 music, 4 documents, 5
	 * apk, 8 dhf), or 0 after a root listing or a jump. Folder listings sort with its options.
	 */
	private int category = 0;
	private volatile boolean cancelled = false;
	// These lists have no setter and stay false.
	private boolean searchPath = false;
	private boolean recentPath = false;
	private boolean favoritePath = false;

	/**
	 * The first visible position of each folder that was left by going down into a child, keyed
	 * by the folder's path; listPreviousFolder hands it back.
	 */
	private final Map<String, Integer> savedPositions = new HashMap<String, Integer>();
	private List<FileItem> rootItems = new ArrayList<FileItem>();
	private final Map<Integer, List<FileItem>> collections = new HashMap<Integer, List<FileItem>>();
	// search와 put의 결과
	private List<FileItem> searchResults = new ArrayList<FileItem>();
	private final Map<String, String> values = new HashMap<String, String>();

	public SearchEngine2(Global global) {
		this.context = global;
		this.currentPath = getInternalRoot();
	}

	// [S]storage roots

	public String getInternalRoot() {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The microSD card's root.
	 */
	public String getExternalRoot() {
		return Environment.get2ndExternalStorageDirectory().getAbsolutePath();
	}

	public String getOtgRoot() {
		return Environment.getOTGStorageDirectory().getAbsolutePath();
	}

	public boolean isSecondExternalAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.get2ndExternalStorageState());
	}

	public boolean isOtgAvailable() {
		return Global.isStorageEnabled(0)
				&& Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState());
	}

	// [S]location

	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * An absolute path replaces the current path; otherwise path is a child name under it. A jump
	 * leaves any category.
	 */
	public void setCurrentPath(String path, boolean absolute) {
		currentPath = absolute ? path : currentPath + "/" + path;
		category = 0;
	}

	public boolean isAtInternalRoot() {
		return getInternalRoot().equals(currentPath);
	}

	public boolean isAtExternalRoot() {
		return getExternalRoot().equals(currentPath);
	}

	public boolean isAtOtgRoot() {
		return getOtgRoot().equals(currentPath);
	}

	public boolean isSearchPath() {
		return searchPath;
	}

	public boolean isRecentPath() {
		return recentPath;
	}

	public boolean isFavoritePath() {
		return favoritePath;
	}

	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	// [S]listing

	public List<FileItem> listInternalStorage() {
		return listRoot(getInternalRoot());
	}

	public List<FileItem> listExternalStorage() {
		return listRoot(getExternalRoot());
	}

	public List<FileItem> listOtgStorage() {
		return listRoot(getOtgRoot());
	}

	public List<FileItem> reloadCurrentFolder() {
		rootItems = listDirectory(currentPath);
		return rootItems;
	}

	/**
	 * Lists a folder and makes it the current path. absolute false means path is a child name
	 * under the current path. Going down into a child remembers firstVisible for the folder left,
	 * and listPreviousFolder hands it back. A null path (the parent of "/") relists the current
	 * folder.
	 */
	public List<FileItem> listFolder(String path, int firstVisible, boolean absolute) {
		if (path != null) {
			String target = absolute ? path : currentPath + "/" + path;
			if (target.startsWith(currentPath + "/")) {
				savedPositions.put(currentPath, Integer.valueOf(firstVisible));
			}
			currentPath = target;
		}
		return reloadCurrentFolder();
	}

	/**
	 * Goes one level up and writes the position saved for that folder into position[0], 0 when
	 * none was saved. At a storage root, or at "/", the current folder is relisted.
	 */
	public List<FileItem> listPreviousFolder(Integer[] position) {
		String parent = new File(currentPath).getParent();
		Integer saved = null;
		if (parent != null && !isAtInternalRoot() && !isAtExternalRoot() && !isAtOtgRoot()) {
			saved = savedPositions.remove(parent);
			currentPath = parent;
		}
		position[0] = Integer.valueOf(saved != null ? saved.intValue() : 0);
		return reloadCurrentFolder();
	}

	/**
	 * The files of one kind on all mounted storages: 1 images, 2 movies, 3 music, 4 documents, 5
	 * apk, 8 dhf. Any other category gives an empty list. The result is sorted with the
	 * category's options and kept for getCollection.
	 */
	public List<FileItem> listCategory(int category) {
		String[] extensions;
		FileExtensionProvider provider = new FileExtensionProvider(context.getResources());
		switch (category) {
		case 1:
			extensions = provider.getImageExtensions();
			break;
		case 2:
			extensions = provider.getVideoExtensions();
			break;
		case 3:
			extensions = provider.getMusicExtensions();
			break;
		case 4:
			extensions = provider.getDocumentExtensions();
			break;
		case 5:
			extensions = new String[] { "apk" };
			break;
		case 8:
			extensions = new String[] { "dhf" };
			break;
		default:
			extensions = new String[0];
			break;
		}
		this.category = category;
		List<FileItem> items = searchByExtensions(extensions);
		sort(items, category);
		collections.put(Integer.valueOf(category), items);
		return items;
	}

	/**
	 * Files whose extension matches one of extensions, ignoring case, on every mounted storage.
	 * Hidden files and folders are skipped unless the settings show them. Unsorted; a cancel
	 * stops the walk and returns what was found.
	 */
	public List<FileItem> searchByExtensions(String[] extensions) {
		cancelled = false;
		Set<String> wanted = new HashSet<String>();
		for (String extension : extensions) {
			if (extension != null) {
				wanted.add(extension.toLowerCase());
			}
		}
		final Set<String> accepted = wanted;
		List<File> files = new ArrayList<File>();
		for (String root : getMountedRoots()) {
			collectFiles(new File(root), null, context.getAppSettings().isHidden(), new FileFilter() {
				public boolean accept(File file) {
					return accepted.contains(FileItem.extensionOf(file.getName()).toLowerCase());
				}
			}, files);
		}
		List<FileItem> items = new ArrayList<FileItem>();
		for (File file : files) {
			items.add(new FileItem(file));
		}
		return items;
	}

	/**
	 * A copy of the last folder listing.
	 */
	public List<FileItem> getRootItems() {
		return new ArrayList<FileItem>(rootItems);
	}

	/**
	 * A copy of the last listing of that category, empty when it was never listed.
	 */
	public List<FileItem> getCollection(int category) {
		List<FileItem> items = collections.get(Integer.valueOf(category));
		return items != null ? new ArrayList<FileItem>(items) : new ArrayList<FileItem>();
	}

	/**
	 * Files changed in the last RECENT_DAYS days on the mounted storages, newest first. Each date
	 * gets a virtual header row, FileItem(date text), followed by its files; each file row carries
	 * the date as its virtual path and the size text as its thumb path, and is also the header's
	 * child. Hidden entries follow the settings, and the apps' Android folder is skipped. A cancel
	 * gives an empty list.
	 */
	public List<FileItem> loadRecentFiles() {
		cancelled = false;
		final long since = System.currentTimeMillis() - RECENT_DAYS * DAY_MILLIS;
		List<File> files = new ArrayList<File>();
		for (String root : getMountedRoots()) {
			collectFiles(new File(root), new File(root, "Android"), context.getAppSettings().isHidden(), new FileFilter() {
				public boolean accept(File file) {
					return file.lastModified() >= since;
				}
			}, files);
		}
		List<FileItem> rows = new ArrayList<FileItem>();
		if (cancelled) {
			return rows;
		}
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				long diff = b.lastModified() - a.lastModified();
				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
		FileItem header = null;
		String title = null;
		for (File file : files) {
			String date = dateFormat.format(new Date(file.lastModified()));
			if (!date.equals(title)) {
				title = date;
				header = new FileItem(title);
				rows.add(header);
			}
			FileItem item = new FileItem(file);
			item.setVirtualPath(title);
			item.setThumbPath(CapacityView.formatSize(file.length()));
			header.addChild(item);
			rows.add(item);
		}
		return rows;
	}

	// [S]file operations

	/**
	 * Returns 0 when the folder was made, -1 otherwise (also when it exists).
	 */
	public int createFolder(String parentPath, String name) {
		return new File(parentPath, name).mkdir() ? 0 : -1;
	}

	/**
	 * Renames within the same folder. Returns 0 on success, -1 when the target exists or the
	 * rename fails.
	 */
	public int rename(File file, String newName) {
		File target = new File(file.getParentFile(), newName);
		if (target.exists()) {
			return -1;
		}
		return file.renameTo(target) ? 0 : -1;
	}

	/**
	 * Deletes a local item, a folder with all it holds. Each deleted file advances and publishes
	 * the task's progress. Returns 0, or -1 when anything is left.
	 */
	public int delete(DeleteFilesTask task, FileItem item) {
		if (item.getFile() == null) {
			return -1;
		}
		return deleteTree(item.getFile(), task) ? 0 : -1;
	}

	/**
	 * Deletes a file, or a folder with all it holds. Returns 0, or -1 when anything is left.
	 */
	public int deleteFile(String path) {
		return deleteTree(new File(path), null) ? 0 : -1;
	}

	// [S]sizes

	/**
	 * The total size of the readable files under a folder; 0 for a plain file.
	 */
	public long getFolderSize(String path) {
		return new DirStats(this, path).getTotalSize();
	}

	/**
	 * {folders, files} under a folder, counted at every depth.
	 */
	public int[] getFileCounts(File folder) {
		return new DirStats(this, folder).getCounts();
	}

	/**
	 * The number of folders and files under a folder, at every depth.
	 */
	public int countChildren(File folder) {
		int[] counts = getFileCounts(folder);
		return counts[0] + counts[1];
	}

	public String formatDate(File file) {
		return DateFormat.getDateFormat(context).format(new Date(file.lastModified()));
	}

	// Called by SearchThread and PutAllTask.

	/**
	 * Lists path, and with recursive its subfolders too, into searchResults.
	 */
	void search(String path, boolean recursive) {
		cancelled = false;
		List<FileItem> items = new ArrayList<FileItem>();
		collectAll(new File(path), recursive, context.getAppSettings().isHidden(), items);
		searchResults = items;
	}

	void put(String key, String value) {
		synchronized (values) {
			values.put(key, value);
		}
	}

	// [S]internals

	private List<FileItem> listRoot(String root) {
		currentPath = root;
		category = 0;
		savedPositions.clear();
		return reloadCurrentFolder();
	}

	/**
	 * The folder's entries, hidden ones only when the settings show them, with favourite folders
	 * marked selected, sorted with the current category's options. An unreadable or missing
	 * folder gives an empty list.
	 */
	private List<FileItem> listDirectory(String path) {
		List<FileItem> items = new ArrayList<FileItem>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			FileManagerSettings settings = context.getAppSettings();
			boolean showHidden = settings.isHidden();
			List favorites = settings.getFavoritePaths();
			for (File file : files) {
				if (file.isHidden() && !showHidden) {
					continue;
				}
				FileItem item = new FileItem(file);
				if (file.isDirectory() && favorites.contains(file.getAbsolutePath())) {
					item.setSelected(true);
				}
				items.add(item);
			}
		}
		sort(items, category);
		return items;
	}

	/**
	 * Sort types outside 0 to 3 fall back to 0 (by name), which FileItemSorter would refuse.
	 */
	private void sort(List<FileItem> items, int type) {
		FileManagerSettings settings = context.getAppSettings();
		int sortType = settings.getSortingOption1ForType(type);
		if (sortType < 0 || sortType > 3) {
			sortType = 0;
		}
		FileItemSorter.sortItems(items, settings.getSortingOption2ForType(type) == 0, sortType);
	}

	private List<String> getMountedRoots() {
		List<String> roots = new ArrayList<String>();
		roots.add(getInternalRoot());
		if (isSecondExternalAvailable()) {
			roots.add(getExternalRoot());
		}
		if (isOtgAvailable()) {
			roots.add(getOtgRoot());
		}
		return roots;
	}

	/**
	 * Walks folder's tree, all but the skipped folder, and adds the files that wanted accepts.
	 */
	private void collectFiles(File folder, File skipped, boolean showHidden, FileFilter wanted,
			List<File> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File file : children) {
			if (cancelled) {
				return;
			}
			if ((file.isHidden() && !showHidden) || file.equals(skipped)) {
				continue;
			}
			if (file.isDirectory()) {
				collectFiles(file, skipped, showHidden, wanted, files);
			} else if (file.isFile() && wanted.accept(file)) {
				files.add(file);
			}
		}
	}

	private void collectAll(File folder, boolean recursive, boolean showHidden,
			List<FileItem> items) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (cancelled) {
				return;
			}
			if (file.isHidden() && !showHidden) {
				continue;
			}
			items.add(new FileItem(file));
			if (recursive && file.isDirectory()) {
				collectAll(file, recursive, showHidden, items);
			}
		}
	}

	/**
	 * Children first, then the entry itself. Only regular files advance the task, matching the
	 * file count the delete dialog uses as its total.
	 */
	private boolean deleteTree(File file, DeleteFilesTask task) {
		boolean deleted = true;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleted &= deleteTree(child, task);
				}
			}
		}
		boolean isFile = file.isFile();
		if (file.delete()) {
			if (isFile && task != null) {
				task.incrementProgress();
				task.reportProgress();
			}
		} else {
			deleted = false;
		}
		return deleted;
	}
}
