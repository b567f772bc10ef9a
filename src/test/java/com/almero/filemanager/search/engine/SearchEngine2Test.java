/*
 * Exercises the search hub the app hands out, against real files written under Robolectric's
 * external storage directory. setUp resets the shared sort and hidden-file settings before each
 * test, because the hub reads them on every listing and some tests change them midway before
 * reloading. Each test builds a small tree with write, calls the hub, and compares item names
 * through the names and found helpers.
 */
package com.almero.filemanager.search.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.SpannableStringBuilder;

import com.almero.filemanager.FileManagerSettings;
import com.almero.filemanager.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hub as the program reaches it, Global.getSearchEngine(), over files made here under the
 * internal storage (Robolectric's external storage directory).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEngine2Test {

	private Global app;
	private SearchEngine2 hub;
	private FileManagerSettings settings;
	private File root;

	@Before
	public void setUp() {
		// The cast fails unless the Robolectric test application is a Global.
		app = (Global) RuntimeEnvironment.getApplication();
		hub = app.getSearchEngine();
		settings = app.getAppSettings();
		root = Environment.getExternalStorageDirectory();
		// Ensures the storage root exists even in tests that write nothing under it before listing
		// it or creating a folder in it.
		root.mkdirs();
		// 이름 순, 오름차순, 숨김 파일 숨김
		settings.setSortingOption1(0);
		settings.setSortingOption2(0);
		settings.setHidden(false);
	}

	@Test
	public void listsAFolderSortedAndHiddenFilesOnlyWhenTheSettingSaysSo() throws IOException {
		File box = new File(root, "box");
		write(new File(box, "b.txt"), "bb");
		write(new File(box, "a.txt"), "a");
		write(new File(box, ".secret"), "s");
		new File(box, "sub").mkdirs();

		// Folders come first, then files by name, and .secret is left out. The call also records
		// box as the current path.
		assertEquals(names("sub", "a.txt", "b.txt"), names(hub.listFolder(box.getPath(), 0, true)));
		assertEquals(box.getPath(), hub.getCurrentPath());

		settings.setHidden(true);
		// reloadCurrentFolder lists the path saved by listFolder again and picks up the changed
		// hidden setting.
		assertEquals(names("sub", ".secret", "a.txt", "b.txt"), names(hub.reloadCurrentFolder()));

		// Descending: files last name first, then the folders.
		settings.setHidden(false);
		settings.setSortingOption2(1);
		// With option 2 set to 1 the whole order reverses, so sub moves to the end.
		assertEquals(names("b.txt", "a.txt", "sub"), names(hub.reloadCurrentFolder()));
	}

	@Test
	public void goesIntoAChildFolderAndBack() throws IOException {
		write(new File(root, "photos/day1/p.jpg"), "jpg");

		hub.listInternalStorage();
		assertTrue(hub.isAtInternalRoot());
		// The relative name "photos" resolves against the root listed just before. The 7 is the
		// position that listPreviousFolder later gives back.
		assertEquals(names("day1"), names(hub.listFolder("photos", 7, false)));
		assertEquals(new File(root, "photos").getPath(), hub.getCurrentPath());
		assertFalse(hub.isAtInternalRoot());

		// A one-element array serves as an out parameter: listPreviousFolder stores the remembered
		// position in slot 0.
		Integer[] position = new Integer[] { Integer.valueOf(0) };
		List<FileItem> back = hub.listPreviousFolder(position);
		assertEquals(root.getAbsolutePath(), hub.getCurrentPath());
		assertTrue(hub.isAtInternalRoot());
		assertEquals(7, position[0].intValue());
		assertTrue(names(back).contains("photos"));
		assertEquals(names(back), names(hub.getRootItems()));
	}

	@Test
	public void createsRenamesAndDeletesAFolderOnDisk() throws IOException {
		String parent = root.getAbsolutePath();
		// createFolder returns 0 on success and -1 when the name already exists.
		assertEquals(0, hub.createFolder(parent, "made"));
		assertTrue(new File(root, "made").isDirectory());
		assertEquals(-1, hub.createFolder(parent, "made"));

		assertEquals(0, hub.rename(new File(root, "made"), "renamed"));
		assertFalse(new File(root, "made").exists());
		File renamed = new File(root, "renamed");
		assertTrue(renamed.isDirectory());

		write(new File(renamed, "inner/x.txt"), "x");
		// A folder holding a subfolder and a file is removed as a whole. Renaming it afterwards
		// returns -1, since it is gone.
		assertEquals(0, hub.deleteFile(renamed.getAbsolutePath()));
		assertFalse(renamed.exists());
		assertEquals(-1, hub.rename(renamed, "again"));
	}

	@Test
	public void countsAndSizesAFolder() throws IOException {
		File folder = new File(root, "sized");
		write(new File(folder, "three.txt"), "abc");
		write(new File(folder, "five.txt"), "abcde");
		write(new File(folder, "deeper/two.txt"), "ab");

		// The counts are recursive. There is one folder (deeper) and three files, four entries in
		// all, and 3 + 5 + 2 = 10 bytes.
		assertArrayEquals(new int[] { 1, 3 }, hub.getFileCounts(folder));
		assertEquals(4, hub.countChildren(folder));
		assertEquals(10L, hub.getFolderSize(folder.getAbsolutePath()));
	}

	@Test
	public void nameFiltersRefuseSymbolsAndLineBreaks() {
		SpannableStringBuilder dest = new SpannableStringBuilder("name");
		// These are InputFilter arguments: source, start, end, dest, dstart, dend. Returning ""
		// drops the typed text, and null keeps it unchanged.
		assertEquals("", hub.invalidCharFilter.filter("a:b", 0, 3, dest, 4, 4).toString());
		assertEquals("", hub.invalidCharFilter.filter("what?", 0, 5, dest, 4, 4).toString());
		assertNull(hub.invalidCharFilter.filter("plain", 0, 5, dest, 4, 4));

		// The line break tested is the platform's own separator.
		String lineBreak = System.getProperty("line.separator");
		assertEquals("", hub.lineBreakFilter.filter("a" + lineBreak, 0, 2, dest, 4, 4).toString());
		assertNull(hub.lineBreakFilter.filter("a b", 0, 3, dest, 4, 4));
	}

	@Test
	public void categoriesFindTheFilesOfTheirKind() throws IOException {
		write(new File(root, "cat/pics/one.jpg"), "1");
		write(new File(root, "cat/pics/two.PNG"), "2");
		write(new File(root, "cat/.hidden/three.jpg"), "3");
		write(new File(root, "cat/music/song.mp3"), "4");
		write(new File(root, "cat/movies/clip.mp4"), "5");
		write(new File(root, "cat/docs/paper.pdf"), "6");
		write(new File(root, "cat/apps/tool.apk"), "7");
		write(new File(root, "cat/home/plan.dhf"), "8");

		// Each category sorts with its own options, so only the members are compared here.
		assertEquals(names("one.jpg", "two.PNG"), found(hub.listCategory(1)));
		assertEquals(names("one.jpg", "two.PNG"), found(hub.getCollection(1)));
		// Extension matching ignores case, as two.PNG here and "MP3" below show.
		assertEquals(names("clip.mp4"), found(hub.listCategory(2)));
		assertEquals(names("song.mp3"), found(hub.listCategory(3)));
		assertEquals(names("paper.pdf"), found(hub.listCategory(4)));
		assertEquals(names("tool.apk"), found(hub.listCategory(5)));
		assertEquals(names("plan.dhf"), found(hub.listCategory(8)));
		assertEquals(names("song.mp3", "tool.apk"),
				found(hub.searchByExtensions(new String[] { "MP3", "apk" })));

		settings.setHidden(true);
		// Once hidden files are shown, the image inside the .hidden folder is found too.
		assertEquals(names("one.jpg", "three.jpg", "two.PNG"), found(hub.listCategory(1)));
	}

	private static List<String> names(String... names) {
		List<String> list = new ArrayList<String>();
		for (String name : names) {
			list.add(name);
		}
		return list;
	}

	private static List<String> names(List<FileItem> items) {
		List<String> list = new ArrayList<String>();
		for (FileItem item : items) {
			list.add(item.getName());
		}
		return list;
	}

	/**
	 * Sorting makes the comparison independent of the order the hub returns.
	 */
	private static List<String> found(List<FileItem> items) {
		List<String> list = names(items);
		Collections.sort(list);
		return list;
	}

	private static void write(File file, String text) throws IOException {
		// Creates any missing parent folders so tests can write nested paths in one call.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
