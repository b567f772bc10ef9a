/*
 * Drives ZipFileView over a zip archive the test writes into a temporary internal storage folder.
 * Its non-ASCII names are stored in EUC-KR and its folders get explicit entries. open starts the
 * activity and waits for the asynchronously filled list or grid. shown finds whichever of the two
 * is visible, rowTexts reads every row through the adapter, and click taps a row by its shown
 * name. Entries of files are written in map order, each a minute older than the last, so the date
 * order and counts shown follow from the map. One test goes straight to ZipBrowser for a name
 * given again in a Unicode extra field.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.almero.filemanager.zip.ZipBrowser;
import com.almero.filemanager.zip.ZipItem;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * ZipFileView started as MainView starts it (the "zip" extra), over an archive written here the
 * way the app writes one: EUC-KR names through the zip layer's y, with folder entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipFileViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global app;
	private File internal;
	/**
	 * Entry path to content in insertion order; writeZip writes from it, assertExtracted checks
	 * against it, and a test may add entries before writing.
	 */
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	@Before
	public void setUp() throws Exception {
		internal = tmp.newFolder("internal");
		// The shadowed external storage is the temporary folder, so extraction targets and the
		// details' path refer to it.
		ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
		app = (Global) RuntimeEnvironment.getApplication();
		// The search engine's current folder is internal storage; extracting without a new folder
		// lands there.
		app.getSearchEngine().setCurrentPath(internal.getAbsolutePath(), true);
		// Six files whose paths add three folder entries, docs/, 문서/ and 문서/하위/, nine entries in
		// all.
		files.put("readme.txt", bytes("hello"));
		files.put("사진.txt", bytes("사진 설명"));
		files.put("docs/a.txt", bytes("aaa"));
		files.put("문서/보고서.txt", bytes("보고서 본문"));
		files.put("문서/하위/deep.txt", bytes("deep"));
		files.put("문서/notes.txt", bytes("notes"));
	}

	@Test
	public void opensAndListsEntriesWithCountsAndSizes() throws Exception {
		app.getAppSettings().setViewOption(ZipFileView.VIEW_MODE_GRID);	// the list view serves this mode
		app.getAppSettings().setSortingOption1(1);	// the sort dialog's "date", ascending
		ZipFileView view = open(writeZip("test.zip"));

		AdapterView list = shown(view);
		assertEquals(R.id.listview_main, list.getId());
		// Folders first, then files, oldest first (entries get older in writing order); the
		// extension follows the setting (hidden).
		assertEquals("문서|docs|사진|readme", rowTexts(list, R.id.name));
		// The first folder counts three files across its tree (보고서, notes and deep inside 하위) and
		// one folder; docs shows only its file count.
		assertEquals("3 files, 1 folders|1 files|" + CapacityView.formatSize(bytes("사진 설명").length) + "|" + CapacityView.formatSize(5),
				rowTexts(list, R.id.attribute));
		assertEquals("test.zip", ((TextView) view.findViewById(R.id.path)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());	// the waiting dialog is gone
	}

	@Test
	public void browsesIntoFoldersAndUpBackAndHome() throws Exception {
		ActivityController<ZipFileView> controller = start(writeZip("test.zip"));
		ZipFileView view = controller.get();
		AdapterView grid = shown(view);
		// With no view option set, the grid shows.
		assertEquals(R.id.gridview_main, grid.getId());

		click(grid, "문서");
		// Inside 문서 the folder 하위 comes first, then the files by name, notes before 보고서.
		assertEquals("하위|notes|보고서", rowTexts(grid, R.id.name_griditem));
		click(grid, "하위");
		assertEquals("deep", rowTexts(grid, R.id.name_griditem));
		// The path line starts with the archive name and adds each folder entered.
		assertEquals("test.zip/문서/하위", ((TextView) view.findViewById(R.id.path)).getText().toString());

		// topbtn goes up one level, back to 문서.
		view.findViewById(R.id.topbtn).performClick();
		assertEquals("하위|notes|보고서", rowTexts(grid, R.id.name_griditem));
		// Back goes up a level while one remains, returns true and does not finish; at the root
		// the top button is disabled.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The root lists folders first, then files, ASCII names before Hangul ones within each
		// group.
		assertEquals("docs|문서|readme|사진", rowTexts(grid, R.id.name_griditem));
		assertFalse(view.findViewById(R.id.topbtn).isEnabled());
		assertFalse(view.isFinishing());
		assertNull(shadowOf(view).getNextStartedActivity());	// nothing was extracted

		// The action bar home item closes the viewer.
		view.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(view.isFinishing());
	}

	@Test
	public void opensAnEntryWithAnotherAppAndCleansTheCopy() throws Exception {
		// One byte over 10 MB, 10,485,761 bytes, so the size check refuses it.
		files.put("big.bin", new byte[10 * 1024 * 1024 + 1]);
		ActivityController<ZipFileView> controller = start(writeZip("test.zip"));
		ZipFileView view = controller.get();
		AdapterView grid = shown(view);

		// Above 10 MB nothing is extracted.
		click(grid, "big");
		assertEquals(app.getString(R.string.size_over_the_limit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());

		click(grid, "사진");
		// Extraction runs off the main looper, so the test waits for the viewer intent.
		waitFor(() -> shadowOf(view).peekNextStartedActivityForResult() != null);
		Intent viewer = shadowOf(view).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		File copy = new File(viewer.getData().getPath());
		// The copy sits under Android/data/<package> in internal storage and keeps the entry's
		// name.
		assertEquals(new File(internal, "Android/data/" + app.getPackageName() + "/사진.txt"), copy);
		assertArrayEquals(files.get("사진.txt"), Files.readAllBytes(copy.toPath()));

		// Back from the viewer, the temporary copy goes 100 ms after onResume.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(copy.exists());
	}

	/** A name given again in a Unicode extra field is listed as the extraction reads it. */
	@Test
	public void opensAnEntryWhoseNameHasAUnicodeExtraField() throws Exception {
		File zip = new File(internal, "win.zip");
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zip))) {
			// US-ASCII cannot hold é, so the header name loses it and the extra field carries the
			// real name.
			out.setEncoding("US-ASCII");
			out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
			out.putArchiveEntry(new ZipArchiveEntry("r\u00e9sum\u00e9.txt"));
			out.write(bytes("cv"));
			out.closeArchiveEntry();
		}
		ZipBrowser browser = new ZipBrowser(app, zip);
		// The archive's only entry is the first item at the root, and extractEntry has to find it
		// by the name the browser listed.
		File copy = browser.extractEntry(zip, (ZipItem) browser.resetToRoot().get(0));
		assertArrayEquals(bytes("cv"), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void extractsIntoANewFolderAndOverTheSameNamesOnConfirm() throws Exception {
		File zip = writeZip("test.zip");
		ZipFileView view = open(zip);
		View dialog = extractDialog(view);
		((CheckBox) dialog.findViewById(R.id.checkbox_createNewFolder)).setChecked(true);
		dialog.findViewById(R.id.positiveBtn_rename).performClick();
		// Extraction ends by closing the activity, so waiting for isFinishing covers the
		// background work.
		waitFor(view::isFinishing);
		assertExtracted(new File(internal, "test"));
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		Intent result = shadowOf(view).getResultIntent();
		assertEquals(new File(internal, "test").getAbsolutePath(), result.getStringExtra("path"));
		assertEquals(zip.getAbsolutePath(), result.getStringExtra("zip"));
		// Nine is six files plus three folder entries.
		assertEquals("9/9", view.countText.getText().toString());	// every entry of the archive
		assertEquals(app.getString(R.string.unzip_complete), ShadowToast.getTextOfLatestToast());

		// Into the current folder, where readme.txt already exists: asked first, then overwritten.
		Files.write(new File(internal, "readme.txt").toPath(), bytes("old"));
		view = open(zip);
		extractDialog(view).findViewById(R.id.positiveBtn_rename).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.same_filename), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(view::isFinishing);
		// OK overwrote it: every entry matches, readme.txt included.
		assertExtracted(internal);
		assertEquals(internal.getAbsolutePath(), shadowOf(view).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void showsTheDetailsOfTheZip() throws Exception {
		File zip = writeZip("test.zip");
		ZipFileView view = open(zip);
		// Options item 2 shows the details dialog.
		view.onOptionsItemSelected(new RoboMenuItem(2));
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("test.zip", text(details, R.id.name_details));
		assertEquals(CapacityView.formatSize(zip.length()), text(details, R.id.size_details));
		assertEquals(String.format(app.getString(R.string.internal_pathform), internal.getAbsolutePath()), text(details, R.id.location_details));
		// The contents section stays hidden for the archive, which is a single file.
		assertEquals(View.GONE, details.findViewById(R.id.contents_layout_datails).getVisibility());
	}

	@Test
	public void aBadArchiveClosesWithTheNotice() throws Exception {
		File bad = new File(internal, "bad.zip");
		Files.write(bad.toPath(), bytes("this is not a zip archive"));
		ZipFileView view = start(bad).get();
		waitFor(view::isFinishing);
		assertEquals(app.getString(R.string.lost_zipfile), ShadowToast.getTextOfLatestToast());
	}

	// --- helpers

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes files into internal/name as FileListPanel does: EUC-KR names, folder entries first.
	 * Each entry is a minute older than the one before.
	 */
	private File writeZip(String name) throws Exception {
		File zip = new File(internal, name);
		ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zip));
		// EUC-KR turns the Hangul names into bytes of that charset, which the view has to decode
		// to show them.
		out.setEncoding("EUC-KR");
		Set<String> dirs = new HashSet<String>();
		long time = System.currentTimeMillis();
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			String path = e.getKey();
			// Each '/' marks a folder prefix; for 문서/하위/deep.txt the loop visits 문서/ and 문서/하위/,
			// and the set lets each prefix be written once, before its first file.
			for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1)) {
				if (dirs.add(path.substring(0, i + 1))) {
					ZipArchiveEntry dir = new ZipArchiveEntry(path.substring(0, i + 1));
					// Every entry, folder or file, is stamped one minute older than the previous
					// one, starting a minute before now.
					dir.setTime(time -= 60000);
					out.putArchiveEntry(dir);
					out.closeArchiveEntry();
				}
			}
			ZipArchiveEntry file = new ZipArchiveEntry(path);
			file.setTime(time -= 60000);
			out.putArchiveEntry(file);
			out.write(e.getValue());
			out.closeArchiveEntry();
		}
		out.close();
		return zip;
	}

	private void assertExtracted(File dir) throws Exception {
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			assertArrayEquals(e.getKey(), e.getValue(), Files.readAllBytes(new File(dir, e.getKey()).toPath()));
		}
		// The folder entry 문서/하위 becomes a real folder after extraction.
		assertTrue(new File(dir, "문서/하위").isDirectory());
	}

	private ActivityController<ZipFileView> start(File zip) {
		Intent intent = new Intent(app, ZipFileView.class);
		intent.putExtra("zip", zip.getAbsolutePath());
		return Robolectric.buildActivity(ZipFileView.class, intent).setup();
	}

	private ZipFileView open(File zip) throws Exception {
		ZipFileView view = start(zip).get();
		// Loading is asynchronous: the wait holds until a view is shown and its adapter has rows.
		waitFor(() -> shown(view) != null && shown(view).getAdapter().getCount() > 0);
		return view;
	}

	/** The list or grid the view shows. */
	private static AdapterView shown(Activity view) {
		// The list is checked before the grid; null comes back when neither is visible.
		for (int id : new int[] {R.id.listview_main, R.id.gridview_main}) {
			AdapterView v = (AdapterView) view.findViewById(id);
			if (v.getVisibility() == View.VISIBLE) return v;
		}
		return null;
	}

	private static String rowTexts(AdapterView list, int textId) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view per position reads the adapter's data whatever is on screen.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(textId)).getText());
		}
		return sb.toString();
	}

	private static void click(AdapterView list, String shownName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The name view id differs between the list and grid row layouts; names here are shown
			// without extension.
			TextView name = (TextView) row.findViewById(list.getId() == R.id.listview_main ? R.id.name : R.id.name_griditem);
			if (name.getText().toString().equals(shownName)) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + shownName);
	}

	private static View extractDialog(ZipFileView view) {
		// Options item 3 opens the extract dialog, found by its root_rename layout.
		view.onOptionsItemSelected(new RoboMenuItem(3));
		View layout = ShadowDialog.getLatestDialog().findViewById(R.id.root_rename);
		assertNotNull(layout);
		return layout;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, then a final idle and check.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
