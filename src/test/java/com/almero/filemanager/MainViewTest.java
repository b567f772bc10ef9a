/*
 * Drives MainView under Robolectric over real files. The files sit in the shadowed external
 * storage folder and in a second folder under the temporary root, which the microSD storage entry
 * lists. Each test writes its files, builds the activity with start, then acts through taps,
 * options items, the selection callback or broadcasts. It then checks the listed names, the views
 * and the files on disk. Loading and pasting post their results back later, so a step that starts
 * one is followed by waitFor, which pumps the main looper until the expected state shows. idle
 * alone only runs what is already queued.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.almero.filemanager.dialog.SkyWheelSortingPicker;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainView as MainMenu starts it, on an internal storage folder and a microSD stand-in folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

	/**
	 * A fresh temporary root for each test; the microSD and OTG folders live under it, so no files
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The shadowed external storage folder; the first listing shows it and the home button returns
	 * to it.
	 */
	private File internal;
	/**
	 * Not created in setUp; it exists only once a test writes into it, and the unmount test
	 * deletes it again.
	 */
	private File microSd;

	@Before
	public void setUp() throws Exception {
		// The hub took its starting folder from the host's storage when the application started.
		internal = Environment.getExternalStorageDirectory();
		// mkdirs makes sure the folder exists before files are written into it and before its free
		// space is registered.
		internal.mkdirs();
		microSd = new File(tmp.getRoot(), "sdcard1");
		// The storage state and both properties are in place before any test calls start; the
		// switch test shows the microSD spinner entry listing the folder named by storage.microsd.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("storage.microsd", microSd.getPath());
		System.setProperty("storage.otg", new File(tmp.getRoot(), "otg").getPath());
		// 50000 of 100000 blocks free and available, so pastes pass the free-space check unless a
		// test registers lower numbers.
		ShadowStatFs.registerStats(internal, 100000, 50000, 50000);
	}

	@Test
	public void browseEntersFolderAndGoesBackAndHome() throws Exception {
		// Docs is made through its file and Music stays empty; both folders are listed, then
		// a.txt.
		write(new File(internal, "Docs/inner.txt"), "x");
		new File(internal, "Music").mkdirs();
		write(new File(internal, "a.txt"), "a");
		MainView view = start(new Intent());
		assertEquals(Arrays.asList("Docs", "Music", "a.txt"), names(view));
		assertEquals(3, view.gridView.getAdapter().getCount());
		assertEquals(view.getString(R.string.internal_memory), label(view));

		tap(view, "Docs");
		// Entering a folder reloads asynchronously, so the test waits for the new listing instead
		// of checking right after the tap.
		waitFor(() -> names(view).equals(Arrays.asList("inner.txt")));
		assertTrue(pathText(view), pathText(view).endsWith("Docs"));

		// Back from Docs returns to its parent, the internal root, both in the shown list and in
		// the search engine's current path.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> names(view).size() == 3);
		assertEquals(internal.getPath(), view.app.getSearchEngine().getCurrentPath());

		tap(view, "Docs");
		waitFor(() -> names(view).size() == 1);
		// The home button goes to the internal root from any depth, here from one level down.
		view.findViewById(R.id.homebtn).performClick();
		waitFor(() -> names(view).size() == 3);
	}

	@Test
	public void switchesToMicroSdAndBackWhenItIsRemoved() throws Exception {
		write(new File(internal, "i.txt"), "i");
		write(new File(microSd, "Photos/p.jpg"), "p");
		write(new File(microSd, "s.txt"), "s");
		MainView view = start(new Intent());
		assertEquals(Arrays.asList("i.txt"), names(view));

		view.findViewById(R.id.dummy_text).performClick();
		// The microSD entry is found by its label in storageNames, so the test does not depend on
		// its place in the spinner.
		view.storageSpinner.setSelection(view.storageNames.indexOf(view.getString(R.string.microsd)));
		// Photos comes before s.txt because folders are listed first here too.
		waitFor(() -> names(view).equals(Arrays.asList("Photos", "s.txt")));
		assertEquals(view.getString(R.string.microsd), label(view));

		// The card goes away: MediaMountReceiver leaves it for internal storage.
		deleteTree(microSd);
		view.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(microSd)));
		waitFor(() -> names(view).equals(Arrays.asList("i.txt")));
		assertEquals(view.getString(R.string.internal_memory), label(view));
	}

	@Test
	public void switchesToListAndSortsBySize() throws Exception {
		write(new File(internal, "a.txt"), "1");
		// b.txt holds 300 NUL chars and c.txt 50; each is one byte in UTF-8, so the sizes are 1,
		// 300 and 50 bytes while by name the order is a, b, c.
		write(new File(internal, "b.txt"), new String(new char[300]));
		write(new File(internal, "c.txt"), new String(new char[50]));
		MainView view = start(new Intent());
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(view));
		assertEquals(View.VISIBLE, view.gridView.getVisibility());

		menu(view, 10);
		// The second item of the chooser from options item 10 switches to the list: the list view
		// shows, the grid goes, and the view option for type 0 becomes 1, the mode the helpers
		// treat as list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(View.VISIBLE, view.listView.getVisibility());
		assertEquals(View.GONE, view.gridView.getVisibility());
		assertEquals(1, view.app.getAppSettings().getViewOptionForType(0));

		menu(view, 11);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SkyWheelSortingPicker) dialog.findViewById(R.id.sortingPicker)).setSortTypes(1, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> names(view).equals(Arrays.asList("b.txt", "c.txt", "a.txt")));
		assertEquals(3, view.listView.getAdapter().getCount());
	}

	@Test
	public void opensFilesByType() throws Exception {
		File text = write(new File(internal, "note.txt"), "n");
		write(new File(internal, "pack.zip"), "z");
		write(new File(internal, "odd.qqq"), "q");
		MainView view = start(new Intent());

		tap(view, "note.txt");
		// A text file goes out as an ACTION_VIEW intent carrying the file URI and the text/plain
		// type.
		Intent sent = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.fromFile(text), sent.getData());
		assertEquals("text/plain", sent.getType());

		// The tap above may leave ignoreItemClick set; clearing it makes sure the next tap is
		// handled.
		view.ignoreItemClick = false;
		tap(view, "pack.zip");
		sent = shadowOf(view).getNextStartedActivity();
		// Zip archives open inside the app in ZipFileView, with the archive path in the "zip"
		// extra.
		assertEquals(ZipFileView.class.getName(), sent.getComponent().getClassName());
		assertEquals(new File(internal, "pack.zip").getPath(), sent.getStringExtra("zip"));

		// No MIME type: no intent, the "no app" toast.
		view.ignoreItemClick = false;
		tap(view, "odd.qqq");
		assertEquals(null, shadowOf(view).getNextStartedActivity());
		assertEquals(view.getString(R.string.no_available_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copiesThenCutsFilesAndFolders() throws Exception {
		write(new File(internal, "src/one.txt"), "one");
		write(new File(internal, "src/sub/two.txt"), "two");
		new File(internal, "dst").mkdirs();
		new File(internal, "moved").mkdirs();
		MainView view = start(new Intent());

		tap(view, "src");
		// sub comes before one.txt although o sorts before s, since folders are listed first.
		waitFor(() -> names(view).equals(Arrays.asList("sub", "one.txt")));
		select(view, R.id.copy, "sub", "one.txt");
		assertTrue(view.hasClipboard);
		// pasteInto returns home, enters dst and pastes the clipboard there.
		pasteInto(view, "dst");
		assertEquals("one", read(new File(internal, "dst/one.txt")));
		// The copy is recursive: sub/two.txt arrives too, and the source file stays.
		assertEquals("two", read(new File(internal, "dst/sub/two.txt")));
		assertTrue(new File(internal, "src/one.txt").exists());
		// After the paste the view shows dst, which now holds both items.
		assertTrue(names(view).containsAll(Arrays.asList("sub", "one.txt")));

		goTo(view, "src");
		// The same two items are selected again from src, this time for a cut.
		select(view, R.id.cut, "sub", "one.txt");
		pasteInto(view, "moved");
		assertEquals("one", read(new File(internal, "moved/one.txt")));
		assertEquals("two", read(new File(internal, "moved/sub/two.txt")));
		// A cut removes the sources, including the whole sub folder, and afterwards empties the
		// clipboard: no paths left and the cut flag reset.
		assertFalse(new File(internal, "src/one.txt").exists());
		assertFalse(new File(internal, "src/sub").exists());
		assertTrue(view.copyPaths.isEmpty());
		assertFalse(view.clipboardIsCut);
	}

	@Test
	public void pasteRefusesLowSpaceAndCutIntoItselfAndAsksBeforeOverwriting() throws Exception {
		write(new File(internal, "src/one.txt"), "new");
		write(new File(internal, "dst/one.txt"), "old");
		MainView view = start(new Intent());

		// Less than 10 MB would be left free: refused, the clipboard is kept.
		ShadowStatFs.registerStats(internal, 100, 2, 2);
		tap(view, "src");
		waitFor(() -> names(view).size() == 1);
		select(view, R.id.copy, "one.txt");
		goTo(view, "dst");
		// Options item 4 pastes; here it stops at the space check with a toast.
		menu(view, 4);
		assertEquals(view.getString(R.string.memory_not_sufficient), ShadowToast.getTextOfLatestToast());
		assertTrue(view.hasClipboard);
		// Free space is restored for the rest of the test.
		ShadowStatFs.registerStats(internal, 100000, 50000, 50000);

		// The same name: the overwrite prompt; OK overwrites.
		menu(view, 4);
		// The prompt is shown asynchronously, so the wait holds until the latest dialog carries
		// the checkbox_error_dlg view that marks it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkbox_error_dlg) != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// pasteItems empties once the paste has gone through every item.
		waitFor(() -> view.pasteItems.isEmpty());
		assertEquals("new", read(new File(internal, "dst/one.txt")));

		// A folder cut into its own subfolder is refused.
		goTo(view, null);
		select(view, R.id.cut, "src");
		goTo(view, "src");
		menu(view, 4);
		assertEquals(view.getString(R.string.cannot_paste_sameitem), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(internal, "src/one.txt").exists());

		// A sibling whose name begins with the folder's own name takes it.
		new File(internal, "src2").mkdirs();
		pasteInto(view, "src2");
		assertEquals("new", read(new File(internal, "src2/src/one.txt")));
		assertFalse(new File(internal, "src").exists());
	}

	// [S]helpers

	private MainView start(Intent intent) throws Exception {
		// setClass leaves any extras on the intent; the tests here pass an empty one, which opens
		// on internal storage.
		intent.setClass(RuntimeEnvironment.getApplication(), MainView.class);
		MainView view = Robolectric.buildActivity(MainView.class, intent).setup().get();
		// The first listing loads asynchronously; it is done when no loadTask is left and the
		// progress indicator is gone.
		waitFor(() -> view.loadTask == null && !view.isProgressShowing());
		return view;
	}

	/** Long-press selection of the named items, then the action item. */
	private void select(MainView view, int action, String... items) throws Exception {
		// View mode 1 is the list; otherwise the grid is the one on screen.
		AbsListView list = view.getViewMode() == 1 ? view.listView : view.gridView;
		for (String name : items) {
			// Checking items is what opens the list's selection action mode.
			list.setItemChecked(position(view, name), true);
		}
		idle();
		// The action mode and its callback are private fields of AbsListView; calling the callback
		// with the mode's own menu item takes the same path as tapping the action bar item.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(action));
		idle();
	}

	/** Goes to the internal root, into folder (if any), and pastes there. */
	private void pasteInto(MainView view, String folder) throws Exception {
		goTo(view, folder);
		menu(view, 4);
		// Done when no paste items are pending and no dialog, such as the overwrite prompt, is
		// open.
		waitFor(() -> view.pasteItems.isEmpty() && view.activeDialog == null);
	}

	private void goTo(MainView view, String folder) throws Exception {
		view.findViewById(R.id.homebtn).performClick();
		// The home tap reloads; waiting for both the path and the end of loadTask keeps the next
		// tap off the old listing.
		waitFor(() -> internal.getPath().equals(view.app.getSearchEngine().getCurrentPath()) && view.loadTask == null);
		if (folder != null) {
			tap(view, folder);
			// The leading slash means only a whole last path segment matches the folder name.
			waitFor(() -> view.app.getSearchEngine().getCurrentPath().endsWith("/" + folder) && view.loadTask == null);
		}
	}

	private void menu(MainView view, int id) throws Exception {
		// The item is looked up in the menu the activity built, so the id must be one of its
		// options.
		view.onOptionsItemSelected(view.optionsMenu.findItem(id));
		idle();
	}

	private void tap(MainView view, String name) throws Exception {
		AdapterView<?> list = view.getViewMode() == 1 ? view.listView : view.gridView;
		int position = position(view, name);
		// No row view is passed, and the position doubles as the id.
		list.performItemClick(null, position, position);
		idle();
	}

	private int position(MainView view, String name) {
		List<String> names = names(view);
		// The assertion message lists the shown names when the item is missing.
		assertTrue(name + " in " + names, names.contains(name));
		return names.indexOf(name);
	}

	private static List<String> names(MainView view) {
		List<String> names = new ArrayList<String>();
		// getCurrentList holds the data behind the shown adapter, in display order, so an index
		// here is a tap position.
		for (FileItem item : view.getCurrentList()) {
			names.add(item.getName());
		}
		return names;
	}

	private static String label(MainView view) {
		// The storage label sits in the action bar's custom view.
		return ((android.widget.TextView) view.getActionBar().getCustomView().findViewById(R.id.dummy_text)).getText().toString();
	}

	private static String pathText(MainView view) {
		return ((android.widget.TextView) view.findViewById(R.id.path)).getText().toString();
	}

	private static void idle() throws InterruptedException {
		// Runs only what is already queued on the main looper and does not wait for other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background tasks and threads post back, until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds; the looper is idled before each check so
		// results posted meanwhile are seen.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// A last idle and check after the loop, so work posted during the final sleep still
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static File write(File file, String text) throws Exception {
		// Parent folders come first, so paths like Docs/inner.txt need no separate mkdirs.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// Children are removed first because File.delete only removes empty folders.
		file.delete();
	}
}
