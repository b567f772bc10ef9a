/*
 * Drives FileChooser, MultiFileChooser, MultiFolderChooser and FileChooserDocuments under
 * Robolectric, over real files written into a temporary folder registered as external storage,
 * with system properties pointing the microSD and OTG roots into that folder. A test writes its
 * files, then start builds the chooser from its intent and pumps the main looper until a list or
 * grid is shown and the progress circle is gone. The helpers find rows by file name, tap them or
 * their check boxes, and pump the looper again. The assertions then read the result code and
 * intent, the latest toast or dialog, and the chooser's own fields.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The four choosers, each started by the intent another app sends, over files made here; each
 * returns its pick to the caller, or refuses what its code refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest {

	/**
	 * A fresh root for each test, so the storage folders built from it start empty and are removed
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global app;
	/**
	 * The folder registered as external storage; the choosers open here because setUp also makes
	 * it the search engine's current path.
	 */
	private File internal;
	/**
	 * Only a path at first; write creates it on demand, so it exists only in tests that put files
	 * under it.
	 */
	private File microsd;

	@Before
	public void setUp() throws Exception {
		internal = tmp.newFolder("internal");
		// Not created here, unlike internal, for the reason given on the field.
		microsd = new File(tmp.getRoot(), "microsd");
		// From here Environment.getExternalStorageDirectory() and getExternalStorageState() answer
		// with the temporary folder and MEDIA_MOUNTED.
		ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// System properties are shared by the whole JVM, so tearDown clears these two for the next
		// test.
		System.setProperty("storage.microsd", microsd.getAbsolutePath());
		System.setProperty("storage.otg", new File(tmp.getRoot(), "otg").getAbsolutePath());
		// The Robolectric application is the app's Global, which holds the search engine and
		// settings the tests set and read.
		app = (Global) RuntimeEnvironment.getApplication();
		// The internal root becomes the current path, so each chooser lists it first.
		app.getSearchEngine().setCurrentPath(internal.getAbsolutePath(), true);
		// Robolectric's MimeTypeMap knows only the mappings added to it, so these four extensions
		// are the ones the type filters below can match.
		ShadowMimeTypeMap mimes = shadowOf(android.webkit.MimeTypeMap.getSingleton());
		mimes.addExtensionMimeTypeMapping("txt", "text/plain");
		mimes.addExtensionMimeTypeMapping("jpg", "image/jpeg");
		mimes.addExtensionMimeTypeMapping("pdf", "application/pdf");
		mimes.addExtensionMimeTypeMapping("doc", "application/msword");
	}

	@After
	public void tearDown() {
		// Undoes the properties set in setUp, so a later test does not inherit this test's
		// temporary roots.
		System.clearProperty("storage.microsd");
		System.clearProperty("storage.otg");
	}

	// [S]FileChooser

	@Test
	public void fileChooserWithoutTypeListsEveryFile() throws Exception {
		write(internal, "photo.jpg", 10);
		write(internal, "note.txt", 10);
		FileChooser chooser = start(FileChooser.class, new Intent(Intent.ACTION_GET_CONTENT));

		// The plain GET_CONTENT intent has no type, so both files show, in name order: note.txt
		// before photo.jpg.
		assertEquals(Arrays.asList("note.txt", "photo.jpg"), names(shown(chooser)));
	}

	@Test
	public void fileChooserReturnsTypedFileFromSubfolder() throws Exception {
		write(internal, "photo.jpg", 10);
		// write creates docs on demand; the subfolder gets one text file and one image.
		File note = write(new File(internal, "docs"), "note.txt", 10);
		write(new File(internal, "docs"), "pic.jpg", 10);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain");
		FileChooser chooser = start(FileChooser.class, pick);

		// With text/plain, photo.jpg at the root is filtered out, and only the docs folder
		// remains.
		assertEquals(Arrays.asList("docs"), names(shown(chooser)));
		click(shown(chooser), "docs");
		// Opening a folder reloads the listing asynchronously, so the test pumps until it arrives;
		// pic.jpg is filtered out just as photo.jpg was.
		waitFor(() -> names(shown(chooser)).equals(Arrays.asList("note.txt")));
		click(shown(chooser), "note.txt");

		// A tap on a matching file finishes the chooser with RESULT_OK and the file's URI as the
		// result data.
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Uri.fromFile(note), shadowOf(chooser).getResultIntent().getData());
	}

	/**
	 * The extension filter, the storage choice, a file gone since the listing, and the microSD
	 * card going away under the chooser.
	 */
	@Test
	public void fileChooserSpecialExtensionOnMicroSdRefusesGoneFileAndFallsBackWhenUnmounted()
			throws Exception {
		// top.pdf on internal storage and report.pdf on the card make the storage switch visible
		// in the listing; notes.txt on the card checks the extension filter there.
		write(internal, "top.pdf", 10);
		File report = write(microsd, "report.pdf", 10);
		write(microsd, "notes.txt", 10);
		// The extension is sent in upper case, yet the .pdf files match, so the filter does not
		// depend on case.
		Intent special = new Intent("com.almero.filemanager.GET_CONTENT_SPECIAL")
				.putExtra("extension", "PDF");
		FileChooser chooser = start(FileChooser.class, special);
		assertEquals(Arrays.asList("top.pdf"), names(shown(chooser)));

		// The storage label sits in the action bar's custom view; tapping it opens the storage
		// spinner, whose selection is then set directly.
		TextView storageLabel = (TextView) chooser.getActionBar().getCustomView()
				.findViewById(R.id.dummy_text);
		storageLabel.performClick();
		// Picks the microSD entry by its index in the chooser's storage names, as a choice in the
		// spinner popup would.
		chooser.storageSpinner.setSelection(chooser.storageNames.indexOf(app.getString(R.string.microsd)));
		waitFor(() -> names(shown(chooser)).equals(Arrays.asList("report.pdf")));
		assertEquals(app.getString(R.string.microsd), storageLabel.getText().toString());

		// Removing the file after it was listed makes the tap find it gone; the chooser toasts
		// no_exist_file and stays open.
		assertTrue(report.delete());
		click(shown(chooser), "report.pdf");
		assertEquals(app.getString(R.string.no_exist_file), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());

		// The card's files go first, then the unmount broadcast names the card's root. The chooser
		// returns to the internal listing, and the search engine's current path follows it.
		deleteTree(microsd);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(microsd)));
		waitFor(() -> names(shown(chooser)).equals(Arrays.asList("top.pdf")));
		assertEquals(internal.getAbsolutePath(), app.getSearchEngine().getCurrentPath());
	}

	// [S]MultiFileChooser

	@Test
	public void multiFileChooserReturnsCheckedFilesAsClipData() throws Exception {
		File a = write(internal, "a.txt", 10);
		File b = write(internal, "b.txt", 10);
		// sub is a folder, so the listing holds folders as well as files.
		new File(internal, "sub").mkdir();
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		MultiFileChooser chooser = start(MultiFileChooser.class, pick);

		// check taps each row's check box; after two checks the title reads n_selected formatted
		// with 2.
		check(chooser.listView, "a.txt");
		check(chooser.listView, "b.txt");
		assertEquals(String.format(app.getString(R.string.n_selected), 2), titleText(chooser));
		chooser.findViewById(R.id.positiveBtn_list).performClick();

		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// The result grants read permission on its URIs and lists the files as ClipData, a before
		// b.
		assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		ClipData clip = result.getClipData();
		assertEquals(2, clip.getItemCount());
		assertEquals(Uri.fromFile(a), clip.getItemAt(0).getUri());
		assertEquals(Uri.fromFile(b), clip.getItemAt(1).getUri());
	}

	/**
	 * Grid mode with max_count 1 and check_memory: a second file is refused, a file larger than
	 * the free internal space is refused, and a small one is returned as the data.
	 */
	@Test
	public void multiFileChooserRefusesOverMaxCountAndOverFreeMemory() throws Exception {
		// big.bin's 8000 bytes exceed the 4096 free bytes, while small.txt's 10 bytes fit.
		write(internal, "big.bin", 8000);
		File small = write(internal, "small.txt", 10);
		ShadowStatFs.registerStats(internal, 100, 1, 1); // 4096 bytes free
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
				.putExtra("viewmode", "grid").putExtra("max_count", 1)
				.putExtra("check_memory", true);
		MultiFileChooser chooser = start(MultiFileChooser.class, pick);
		// viewmode grid makes the grid the shown AdapterView, and that view is the chooser's
		// gridView field.
		AdapterView grid = shown(chooser);
		assertEquals(chooser.gridView, grid);

		// In grid mode a tap checks a file; with max_count 1 the second tap is refused with the
		// singular limit toast, so one item stays selected.
		click(grid, "big.bin");
		click(grid, "small.txt");
		assertEquals(app.getString(R.string.dhf_exceeded_maximum_num_singular),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, chooser.selectedItems.size());

		// With big.bin selected and check_memory set, OK shows the no-memory dialog instead of
		// finishing.
		chooser.findViewById(R.id.positiveBtn_grid).performClick();
		AlertDialog noMemory = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dhf_no_memory),
				shadowOf(noMemory).getMessage().toString());
		assertFalse(chooser.isFinishing());
		noMemory.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A second tap on big.bin unchecks it, which frees the single slot for small.txt;
		// small.txt fits the free space, so OK now finishes.
		click(grid, "big.bin");
		click(grid, "small.txt");
		chooser.findViewById(R.id.positiveBtn_grid).performClick();
		assertTrue(chooser.isFinishing());
		// A single file comes back as the result intent's data.
		assertEquals(Uri.fromFile(small), shadowOf(chooser).getResultIntent().getData());
	}

	/** In the list, a check box or a drag down the check column past max_count is refused. */
	@Test
	public void multiFileChooserListRefusesOverMaxCount() throws Exception {
		File a = write(internal, "a.txt", 10);
		write(internal, "b.txt", 10);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra("max_count", 1);
		MultiFileChooser chooser = start(MultiFileChooser.class, pick);

		check(chooser.listView, "a.txt");
		// The second check box goes over max_count 1 and is refused.
		check(chooser.listView, "b.txt");
		assertEquals(app.getString(R.string.dhf_exceeded_maximum_num_singular),
				ShadowToast.getTextOfLatestToast());
		// Clears the toast from the check box, so the next assertion sees only a toast raised by
		// the adapter call.
		ShadowToast.reset();
		chooser.listAdapter.setItemChecked(position(chooser.listView, "b.txt"), true, true); // the drag's call
		assertNotNull(ShadowToast.getLatestToast());
		chooser.findViewById(R.id.positiveBtn_list).performClick();
		// Only a stayed checked through both refusals, so a's URI is the result.
		assertEquals(Uri.fromFile(a), shadowOf(chooser).getResultIntent().getData());
	}

	@Test
	public void multiFileChooserGridDragLeavesFoldersOut() throws Exception {
		File a = write(internal, "a.txt", 10);
		new File(internal, "sub").mkdir();
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra("viewmode", "grid");
		MultiFileChooser chooser = start(MultiFileChooser.class, pick);

		// GridTouchListener marks each cell that a drag crosses.
		CheckableGridAdapter cells = (CheckableGridAdapter) chooser.gridAdapter;
		// sub and a.txt are both marked as a drag would mark them; the result holds a's URI alone,
		// so the folder is left out.
		cells.setChecked(position(chooser.gridView, "sub"), true, true);
		cells.setChecked(position(chooser.gridView, "a.txt"), true, true);
		chooser.findViewById(R.id.positiveBtn_grid).performClick();
		assertEquals(Uri.fromFile(a), shadowOf(chooser).getResultIntent().getData());
	}

	@Test
	public void multiFileChooserContentManageDeletesInsteadOfReturning() throws Exception {
		File a = write(internal, "a.txt", 10);
		write(internal, "b.txt", 10);
		MultiFileChooser chooser = start(MultiFileChooser.class,
				new Intent("com.almero.filemanager.CONTENT_MANAGE"));
		// The CONTENT_MANAGE action turns the list's positive button into Delete.
		TextView positive = (TextView) chooser.findViewById(R.id.positiveBtn_list);
		assertEquals(app.getString(R.string.delete), positive.getText().toString());

		check(chooser.listView, "a.txt");
		positive.performClick();
		// Confirms the delete dialog; the file and its row disappear only later, so the test waits
		// for both.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> !a.exists() && names(chooser.listView).equals(Arrays.asList("b.txt")));

		// After the delete the selection is empty, and the chooser stays open with no result
		// intent.
		assertTrue(chooser.selectedItems.isEmpty());
		assertFalse(chooser.isFinishing());
		assertNull(shadowOf(chooser).getResultIntent());
	}

	// [S]MultiFolderChooser

	@Test
	public void multiFolderChooserReturnsOnlyNewlyCheckedFolders() throws Exception {
		File music = new File(internal, "Music");
		File photos = new File(internal, "Photos");
		music.mkdir();
		photos.mkdir();
		new File(internal, "Work").mkdir();
		write(internal, "a.txt", 10);
		// Music is already a favorite, so its row's check box is disabled.
		app.getAppSettings().setFavorites(new ArrayList<String>(Arrays.asList(music.getAbsolutePath())));
		MultiFolderChooser chooser = start(MultiFolderChooser.class,
				new Intent(app, MultiFolderChooser.class));

		// Only folders are listed, in name order; a.txt is left out.
		assertEquals(Arrays.asList("Music", "Photos", "Work"), names(chooser.listView));
		assertFalse(row(chooser.listView, "Music").findViewById(R.id.check_box).isEnabled());
		// OK with nothing newly checked toasts select_fav_folder and keeps the chooser open.
		chooser.findViewById(R.id.positiveBtn_list).performClick();
		assertEquals(app.getString(R.string.select_fav_folder), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());

		check(chooser.listView, "Photos");
		chooser.findViewById(R.id.positiveBtn_list).performClick();

		// The file_path extra holds Photos alone; Music, already a favorite, is not returned.
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList(photos.getAbsolutePath()),
				shadowOf(chooser).getResultIntent().getStringArrayListExtra("file_path"));
	}

	@Test
	public void multiFolderChooserSelectsAllFoldersNotYetFavorites() throws Exception {
		File music = new File(internal, "Music");
		File photos = new File(internal, "Photos");
		File work = new File(internal, "Work");
		music.mkdir();
		photos.mkdir();
		work.mkdir();
		app.getAppSettings().setFavorites(new ArrayList<String>(Arrays.asList(music.getAbsolutePath())));
		MultiFolderChooser chooser = start(MultiFolderChooser.class,
				new Intent(app, MultiFolderChooser.class));

		// The negative button selects every folder that is not yet a favorite, so OK then returns
		// Photos and Work but not Music.
		chooser.findViewById(R.id.negativeBtn_list).performClick();
		chooser.findViewById(R.id.positiveBtn_list).performClick();

		assertTrue(chooser.isFinishing());
		assertEquals(Arrays.asList(photos.getAbsolutePath(), work.getAbsolutePath()),
				shadowOf(chooser).getResultIntent().getStringArrayListExtra("file_path"));
	}

	// [S]FileChooserDocuments

	@Test
	public void documentsChooserReturnsTappedDocumentOrSeveralChecked() throws Exception {
		File report = write(internal, "report.pdf", 10);
		File notes = write(internal, "notes.txt", 10);
		File plan = write(new File(internal, "sub"), "plan.doc", 10);
		write(internal, "photo.jpg", 10);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");

		FileChooserDocuments single = start(FileChooserDocuments.class, pick);
		// Three entries and no photo.jpg: report.pdf, notes.txt and plan.doc, the last taken from
		// the sub folder, which is itself not a row.
		assertEquals(3, names(shown(single)).size());
		assertFalse(names(shown(single)).contains("photo.jpg"));
		click(shown(single), "notes.txt");
		assertTrue(single.isFinishing());
		assertEquals(Uri.fromFile(notes), shadowOf(single).getResultIntent().getData());

		// EXTRA_ALLOW_MULTIPLE lets rows be checked. The AbsListView is checked directly, then the
		// looper runs so the chooser can enter its multi mode.
		FileChooserDocuments multi = start(FileChooserDocuments.class,
				new Intent(pick).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
		AdapterView list = shown(multi);
		((android.widget.AbsListView) list).setItemChecked(position(list, "report.pdf"), true);
		((android.widget.AbsListView) list).setItemChecked(position(list, "plan.doc"), true);
		idle();
		assertTrue(multi.isMultiMode());
		// Clicks the positive button of the current view mode, mode 1 being the list.
		multi.findViewById(multi.getViewMode() == 1 ? R.id.positiveBtn_list : R.id.positiveBtn_grid)
				.performClick();

		assertTrue(multi.isFinishing());
		// The two checked documents come back as ClipData, report then plan.
		ClipData clip = shadowOf(multi).getResultIntent().getClipData();
		assertEquals(2, clip.getItemCount());
		assertEquals(Uri.fromFile(report), clip.getItemAt(0).getUri());
		assertEquals(Uri.fromFile(plan), clip.getItemAt(1).getUri());
	}

	@Test
	public void documentsChooserOnWildcardTypeFindsNoDocument() throws Exception {
		write(internal, "photo.jpg", 10);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app, FileChooserDocuments.class);
		FileChooserDocuments chooser = Robolectric.buildActivity(FileChooserDocuments.class, pick).setup().get();
		// Waits only for the progress circle to go, then expects the empty text.
		waitFor(() -> chooser.findViewById(R.id.progcircle).getVisibility() != View.VISIBLE);
		assertTrue(chooser.emptyText.isShown());
	}

	@Test
	public void documentsChooserOnTextWildcardListsTextDocuments() throws Exception {
		write(internal, "notes.txt", 10);
		write(internal, "report.pdf", 10);
		FileChooserDocuments chooser = start(FileChooserDocuments.class,
				new Intent(Intent.ACTION_GET_CONTENT).setType("text/*"));

		assertEquals(Arrays.asList("notes.txt"), names(shown(chooser)));
	}

	// [S]helpers

	private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		// The tests build intents by action alone; setClass addresses the intent to the chooser
		// under test, and Robolectric delivers it as the activity's intent.
		intent.setClass(app, type);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Choosers load their listings asynchronously; one counts as ready once a list or grid is
		// shown and the progress circle is not visible.
		waitFor(() -> shown(activity) != null
				&& activity.findViewById(R.id.progcircle).getVisibility() != View.VISIBLE);
		return activity;
	}

	/**
	 * Creates any missing parent folders, then writes size zero bytes, so sizes such as 8000 are
	 * exact for the free-memory check.
	 */
	private static File write(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	private static void deleteTree(File file) {
		// Children are deleted before their folder because File.delete fails on a non-empty
		// folder; listFiles returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** The list or grid the chooser shows. */
	private static AdapterView shown(Activity activity) {
		// The list is tried before the grid. Null means neither is shown yet, which start treats
		// as not ready and names treats as empty.
		for (int id : new int[] {R.id.listview_main, R.id.gridview_main}) {
			AdapterView view = (AdapterView) activity.findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static List<String> names(AdapterView list) {
		List<String> names = new ArrayList<String>();
		// A null view gives no names; each adapter item is cast to FileItem.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			names.add(((FileItem) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static int position(AdapterView list, String name) {
		int position = names(list).indexOf(name);
		// Fails the test, naming the missing row, instead of letting -1 through.
		assertTrue("no row " + name, position >= 0);
		return position;
	}

	private static View row(AdapterView list, String name) {
		// A new row view from the adapter, not the one on screen; whatever the test reads or
		// clicks on it is what getView set up.
		return list.getAdapter().getView(position(list, name), null, list);
	}

	private static void click(AdapterView list, String name) {
		int position = position(list, name);
		// The position is also passed as the row id; the looper then runs what the click posted.
		list.performItemClick(row(list, name), position, position);
		idle();
	}

	/** Taps the row's check box, as the user checks a list row. */
	private static void check(AdapterView list, String name) {
		// The row must have a check box, or the test fails here.
		View box = row(list, name).findViewById(R.id.check_box);
		assertNotNull(box);
		box.performClick();
		idle();
	}

	private static String titleText(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.dummy_text))
				.getText().toString();
	}

	private static void idle() {
		// Advances the paused main looper's clock by 20 ms, running everything due by then,
		// delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds, each an idle and a 10 ms real sleep, so worker threads get time to
		// post back; one last idle and check then decide.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
