/*
 * Runs details, new folder, rename, delete, zip, extract, share and shortcut through MainView
 * under Robolectric, on files written into the external storage directory. start builds MainView,
 * waits for its load task and progress to finish, and takes its operationHandler by reflection.
 * select checks rows and calls the list's multi-choice callback with an action item, as a tap on
 * that item would. waitFor pumps the main looper, runs AsyncTask work held back after queueTasks,
 * and sleeps so worker threads can post. Tests then read the helper's dialog, input and task
 * fields, the toasts and the folder on disk.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The file actions of ContentManageHelper, run from MainView as a user runs them: items checked in
 * the list, then an action-mode item (or the options menu for a new folder), on files in the
 * internal storage's root.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManageHelperTest {

	/**
	 * Holds only the sdcard1 and otg paths; the files themselves go under the external storage
	 * directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The external storage root that the tests write into and that MainView lists.
	 */
	private File work;
	private MainView view;
	/**
	 * Read in start from MainView's private operationHandler field, so tests can reach the
	 * helper's dialogs, inputs and task fields.
	 */
	private ContentManageHelper helper;
	/** Task work held back by queueTasks, run by waitFor. */
	private final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		// The hub took its starting folder from the host's storage when the application started.
		work = Environment.getExternalStorageDirectory();
		// mkdirs makes the root if the host does not have it yet.
		work.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both roots point at paths under the temporary folder that no test creates.
		System.setProperty("storage.microsd", new File(tmp.getRoot(), "sdcard1").getPath());
		System.setProperty("storage.otg", new File(tmp.getRoot(), "otg").getPath());
		// Registers plenty of free and available blocks for the root.
		ShadowStatFs.registerStats(work, 100000, 50000, 50000);
	}

	@Test
	public void detailsOfAFileAFolderAndSeveralItems() throws Exception {
		write("a.txt", "12345");
		write("d/x.txt", "123");
		write("d/e/y.txt", "1");
		start();

		Dialog dlg = details("d");
		assertEquals("d", text(dlg, R.id.name_details));
		// d holds x.txt and e/y.txt: 2 files and 1 subfolder, 3 + 1 = 4 bytes.
		assertEquals("2 files, 1 folders", text(dlg, R.id.contents_details));
		assertEquals("4 B", text(dlg, R.id.size_details));
		assertEquals("Internal memory", text(dlg, R.id.location_details));

		dlg = details("a.txt");
		assertEquals("5 B", text(dlg, R.id.size_details));
		// For a single file the contents row is hidden.
		assertEquals(View.GONE, dlg.findViewById(R.id.contents_layout_datails).getVisibility());

		dlg = details("a.txt", "d");
		// a.txt and d together give 3 files (a, x, y) and 2 folders (d and e), and 5 + 3 + 1 = 9
		// bytes; with several items the name row is hidden.
		assertEquals("3 files, 2 folders", text(dlg, R.id.contents_details));
		assertEquals("9 B", text(dlg, R.id.size_details));
		assertEquals(View.GONE, dlg.findViewById(R.id.name_layout_datails).getVisibility());
	}

	@Test
	public void newFolderIsMadeUnderTheFirstFreeDefaultName() throws Exception {
		// Folder 00 is taken, so the suggested name moves on to Folder 01.
		dir("Folder 00");
		start();
		newFolder();
		assertEquals("Folder 01", helper.newFolderInput.getText().toString());

		helper.newFolderOkButton.performClick();
		assertTrue(new File(work, "Folder 01").isDirectory());
		assertEquals(str(R.string.new_folder_created), ShadowToast.getTextOfLatestToast());
		assertTrue(names().contains("Folder 01"));
	}

	@Test
	public void nameChecksRefuseBadNamesWithTheirMessages() throws Exception {
		dir("taken");
		write("a.txt", "a");
		write("b.txt", "b");
		start();
		newFolder();
		// Each bad name with the toast expected for it. The last has a trailing space, yet its
		// message names taken without it, so the name is trimmed before the clash check.
		String[][] cases = {
				{ "   ", str(R.string.input_name) },
				{ "...", str(R.string.input_file_name) },
				{ ".abc", str(R.string.cant_start_with_dot) },
				{ "abc.", str(R.string.cant_end_with_dot) },
				{ "taken ", "taken already exists." },
		};
		for (String[] c : cases) {
			helper.newFolderInput.setText(c[0]);
			helper.newFolderOkButton.performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// Every case was refused: the dialog stays open and the folder still holds only taken,
		// a.txt and b.txt.
		assertTrue(helper.newFolderDialog.isShowing());
		assertEquals(3, work.list().length);

		// An empty field disables OK; refused characters and emoji never reach the field.
		helper.newFolderInput.setText("");
		assertFalse(helper.newFolderOkButton.isEnabled());
		helper.newFolderInput.setText("ok");
		// Text appended through the inner EditText passes the input filter, which toasts and
		// leaves the field's text as it was.
		helper.newFolderInput.getChildEditText().getText().append("a:b");
		assertEquals(str(R.string.cannot_contain_symbols), ShadowToast.getTextOfLatestToast());
		// An emoji is refused by the same filter, with its own message.
		helper.newFolderInput.getChildEditText().getText().append("\uD83D\uDE00");
		assertEquals(str(R.string.file_name_emoji), ShadowToast.getTextOfLatestToast());
		assertEquals("ok", helper.newFolderInput.getText().toString());
		helper.newFolderDialog.dismiss();

		// Rename runs the same checks, with the item's extension added.
		select(R.id.rename, "a.txt");
		// Rename adds a.txt's extension, so b becomes b.txt, which already exists.
		helper.renameInput.setText("b");
		helper.renameOkButton.performClick();
		assertEquals("b already exists.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(work, "a.txt").exists());
	}

	@Test
	public void renameGivesEverySelectedItemTheNameWithNumbers() throws Exception {
		write("a.txt", "a");
		write("b.txt", "b");
		dir("c");
		start();
		select(R.id.rename, "a.txt", "b.txt", "c");
		// The suggestion is the first selected item's name without its extension.
		assertEquals("a", helper.renameInput.getText().toString());
		helper.renameInput.setText("trip");
		helper.renameOkButton.performClick();
		// Each item keeps its own extension; the second and third get (1) and (2) in selection
		// order, so the folder c becomes trip(2).
		waitFor(() -> names().containsAll(Arrays.asList("trip.txt", "trip(1).txt", "trip(2)")));

		assertEquals(new TreeSet<String>(Arrays.asList("trip(1).txt", "trip(2)", "trip.txt")),
				new TreeSet<String>(Arrays.asList(work.list())));
		assertTrue(new File(work, "trip(2)").isDirectory());
		assertEquals("3 item(s) renamed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAfterConfirmationRemovesTheItemsWithProgress() throws Exception {
		File a = write("a.txt", "a");
		write("d/x.txt", "x");
		write("k.txt", "k");
		start();
		// Holds the delete task back, so the progress dialog can be seen before any file goes.
		queueTasks();
		select(R.id.delete, "a.txt", "d");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 2 item(s)?", shadowOf(confirm).getMessage().toString());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// Confirming shows the paste dialog as progress, with the deleting message, while the task
		// still waits in the queue.
		assertTrue(helper.pasteDialog.isShowing());
		assertEquals(str(R.string.deleting), text(helper.pasteDialog, R.id.msg_paste_dlg));

		waitFor(() -> names().equals(Arrays.asList("k.txt")));
		assertFalse(a.exists());
		assertFalse(new File(work, "d").exists());
		// The helper clears its progress dialog field once the task has ended.
		assertNull(helper.pasteDialog);
		// The count 2 is for a.txt and the folder d.
		assertEquals("2 file(s) deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelKeepsTheItems() throws Exception {
		File a = write("a.txt", "a");
		start();
		select(R.id.delete, "a.txt");
		// Cancel on the confirmation drops the dialog field and starts no task.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(helper.deleteDialog);
		assertNull(helper.pasteTask);

		// Cancel on the progress dialog, before the queued delete runs.
		queueTasks();
		select(R.id.delete, "a.txt");
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Cancels the progress dialog before the queued work runs; waitFor then runs it, and it
		// deletes nothing and reports 0.
		click(helper.pasteDialog, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> helper.pasteTask == null);
		assertTrue(a.exists());
		assertEquals("0 file(s) deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zipWritesTheSelectionIntoTheNamedArchive() throws Exception {
		write("a.txt", "alpha");
		write("d/x.txt", "xx");
		dir("d/e");
		start();
		File zip = zip("pack", "a.txt", "d");

		assertEquals(str(R.string.zip_complete), ShadowToast.getTextOfLatestToast());
		TreeSet<String> entries = new TreeSet<String>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> entries.add(e.getName()));
		}
		// Entry names are relative to the current folder and folders end in a slash; the empty d/e
		// folder still gets its own entry.
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "d/", "d/e/", "d/x.txt")), entries);
	}

	@Test
	public void extractIntoANewFolderGivesBackTheZippedFolder() throws Exception {
		File d = write("d/x.txt", "xx").getParentFile();
		write("d/e/y.txt", "yy");
		start();
		zip("pack", "d");

		select(R.id.unzip, "pack.zip");
		((CheckBox) helper.extractDialog.findViewById(R.id.checkbox_createNewFolder)).performClick();
		assertEquals("pack", helper.extractFolderInput.getText().toString());
		helper.extractFolderInput.setText("out");
		helper.extractOkButton.performClick();
		// Done once out is listed and the helper's pendingTask is cleared.
		waitFor(() -> names().contains("out") && helper.pendingTask == null);

		assertEquals(str(R.string.unzip_complete), ShadowToast.getTextOfLatestToast());
		// out/d matches the original d in layout and file contents.
		assertEquals(tree(d), tree(new File(work, "out/d")));
	}

	@Test
	public void extractOverExistingFilesAsksOnceAndOverwrites() throws Exception {
		File d = write("d/x.txt", "xx").getParentFile();
		start();
		zip("pack", "d");
		// Changes d/x.txt after zipping, so the copy on disk differs from the archive's.
		write("d/x.txt", "changed");

		// Into the current folder, where d is: the same-name prompt, then the archive's copy.
		select(R.id.unzip, "pack.zip");
		helper.extractOkButton.performClick();
		// Extracting into the current folder clashes with d/x.txt and shows one same-name dialog.
		waitFor(() -> sameNameDialogs().size() == 1);
		click(sameNameDialogs().get(0), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> helper.pendingTask == null && helper.pasteDialog == null);
		// The positive answer overwrote the file with the archive's xx.
		assertEquals("xx", read(new File(d, "x.txt")));

		// A later extraction without a clash goes through without asking.
		select(R.id.unzip, "pack.zip");
		((CheckBox) helper.extractDialog.findViewById(R.id.checkbox_createNewFolder)).performClick();
		helper.extractOkButton.performClick();
		waitFor(() -> names().contains("pack") && helper.pendingTask == null);
		assertEquals("xx", read(new File(work, "pack/d/x.txt")));
		// Still a single same-name dialog among those shown, so extracting into pack raised none.
		assertEquals(1, sameNameDialogs().size());
	}

	@Test
	public void shareSendsTheFilesUrisAndType() throws Exception {
		ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
		File a = write("a.jpg", "a");
		File b = write("b.png", "b");
		start();

		select(R.id.share, "a.jpg", "b.png");
		Intent sent = shadowOf(view).getNextStartedActivity();
		assertEquals(target, sent.getComponent());
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
				sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareRefusesProtectedFilesTooManyItemsAndNoApp() throws Exception {
		write("a.dcf", "a");
		write("b.jpg", "b");
		write("c.txt", "c");
		// 801 files, numbered 0 to 800, in one folder; sharing that folder is refused with
		// exceed_max_count.
		for (int i = 0; i <= 800; i++) {
			write("many/" + i + ".jpg", "m");
		}
		start();
		select(R.id.share, "a.dcf", "b.jpg");
		// The .dcf item stops the whole share, b.jpg included.
		assertEquals(str(R.string.drm_protected), ShadowToast.getTextOfLatestToast());

		select(R.id.share, "many");
		assertEquals(str(R.string.exceed_max_count), ShadowToast.getTextOfLatestToast());

		select(R.id.share, "c.txt");
		// No activity takes text/plain, so no_share_app is shown and nothing is started.
		assertEquals(str(R.string.no_share_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void shortcutBroadcastsAnInstallForEachItem() throws Exception {
		File d = dir("d");
		File z = write("p.zip", "z");
		File t = write("n.txt", "t");
		// Maps txt so the file shortcut's view intent carries text/plain.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		start();
		select(R.id.shortcut, "d", "n.txt", "p.zip");

		// Keeps only the launcher's install-shortcut broadcasts out of everything the application
		// sent.
		List<Intent> installs = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				installs.add(i);
			}
		}
		// One install for each item, in the order selected: d, n.txt, p.zip.
		assertEquals(3, installs.size());
		assertEquals("d", installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent folder = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// A folder shortcut opens MainView at the folder's path.
		assertEquals(MainView.class.getName(), folder.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, folder.getAction());
		assertEquals(d.getAbsolutePath(), folder.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH"));
		Intent open = installs.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(t), open.getData());
		assertEquals("text/plain", open.getType());
		Intent zip = installs.get(2).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// A zip shortcut goes to ShortcutFileActor with the archive's path instead of a view
		// intent.
		assertEquals(ShortcutFileActor.class.getName(), zip.getComponent().getClassName());
		assertEquals(z.getAbsolutePath(), zip.getStringExtra("com.almero.filemanager.FileManager.APPLICATION_EXCUTE"));
	}

	// [S]the steps, as MainView takes them

	private void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainView.class);
		view = Robolectric.buildActivity(MainView.class, intent).setup().get();
		// MainView loads its listing in loadTask; the test goes on once that task is gone and no
		// progress shows.
		waitFor(() -> view.loadTask == null && !view.isProgressShowing());
		helper = ReflectionHelpers.getField(view, "operationHandler");
	}

	/** Checks the named items in the list, then picks the action-mode item. */
	private void select(int action, String... items) throws Exception {
		// Rows are checked in whichever view the current mode shows, mode 1 being the list.
		AbsListView list = view.getViewMode() == 1 ? view.listView : view.gridView;
		// mChoiceActionMode is AbsListView's private action mode, present while items are checked
		// in multi-choice modal mode.
		ActionMode open = ReflectionHelpers.getField(list, "mChoiceActionMode");
		if (open != null) {
			// The mode of an earlier action is still open (details keeps it): close it first.
			open.finish();
			idle();
		}
		for (String name : items) {
			List<String> names = names();
			assertTrue(name + " in " + names, names.contains(name));
			// Positions are looked up in the current list each time, so they follow MainView's
			// order.
			list.setItemChecked(names.indexOf(name), true);
		}
		idle();
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		// The list's private wrapper around MainView's listener; calling onActionItemClicked has
		// the effect of a tap on the menu item.
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(action));
		idle();
	}

	private void newFolder() throws Exception {
		// Picks the options item that opens the new-folder dialog.
		view.onOptionsItemSelected(view.optionsMenu.findItem(9));
		idle();
	}

	private Dialog details(String... items) throws Exception {
		select(R.id.details, items);
		return ShadowDialog.getLatestDialog();
	}

	/** Zips the items through the zip dialog into the current folder, under name.zip. */
	private File zip(String name, String... items) throws Exception {
		select(R.id.zip, items);
		// The zip dialog's suggested name is checked before it is replaced.
		assertEquals("Zip 01", helper.zipNameInput.getText().toString());
		helper.zipNameInput.setText(name);
		helper.zipOkButton.performClick();
		// Done once the archive is listed and the helper's activeTask is cleared.
		waitFor(() -> names().contains(name + ".zip") && helper.activeTask == null);
		return new File(work, name + ".zip");
	}

	private List<AlertDialog> sameNameDialogs() {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		// Scans every dialog shown, not only the latest, so the count tells how many same-name
		// prompts were raised.
		for (Dialog dlg : ShadowDialog.getShownDialogs()) {
			if (dlg instanceof AlertDialog && shadowOf((AlertDialog) dlg).getMessage() != null
					&& str(R.string.same_filename).equals(shadowOf((AlertDialog) dlg).getMessage().toString())) {
				found.add((AlertDialog) dlg);
			}
		}
		return found;
	}

	private void click(AlertDialog dlg, int which) throws Exception {
		dlg.getButton(which).performClick();
		idle();
	}

	/** From here on, AsyncTask work waits in background until waitFor runs it. */
	private void queueTasks() {
		// AsyncTask work executed from now on is added to background instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** Runs the main looper, the queued task work and worker threads' posts, until done holds. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds, each sleeping 25 ms if not yet done; in a round the queued work runs
		// in order, with idles before and after for the posts it makes.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			while (!background.isEmpty()) {
				// remove(0) keeps first-in order, and the loop also runs work queued while earlier
				// work ran.
				background.remove(0).run();
			}
			idle();
			if (!done.getAsBoolean()) {
				Thread.sleep(25);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void idle() throws InterruptedException {
		// Runs everything already due on the paused main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Names in MainView's current list order, which select uses as row positions.
		for (FileItem item : view.getCurrentList()) {
			names.add(item.getName());
		}
		return names;
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	// [S]files

	private File dir(String path) {
		File f = new File(work, path);
		f.mkdirs();
		return f;
	}

	private File write(String path, String content) throws Exception {
		File f = new File(work, path);
		// Parent folders are made here, so paths like d/e/y.txt need no dir call first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Relative path → content, "/" for a folder. */
	private static TreeMap<String, String> tree(File root) throws Exception {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// Walks breadth first through a work list; the TreeMap keeps keys sorted, so two trees
		// compare equal regardless of walk order.
		List<File> todo = new ArrayList<File>(Collections.singletonList(root));
		while (!todo.isEmpty()) {
			File f = todo.remove(0);
			// The root itself maps to the empty relative path.
			String rel = root.toPath().relativize(f.toPath()).toString();
			if (f.isDirectory()) {
				map.put(rel, "/");
				todo.addAll(Arrays.asList(f.listFiles()));
			} else {
				map.put(rel, read(f));
			}
		}
		return map;
	}
}
