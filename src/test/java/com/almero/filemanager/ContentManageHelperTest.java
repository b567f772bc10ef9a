package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The file actions of ContentManageHelper.performAction, run as a host activity runs them, on
 * files in a work folder of the internal storage (the hub's current path). The tasks' background
 * work is queued and run by settle(), so a test can act while a task waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManageHelperTest {

	/** The host the helper needs: an activity that takes the job results (0 rename, 1 delete, 2 zip, 3 unzip). */
	public static class Host extends Activity implements ArchiveResultListener {
		final List<Integer> jobs = new ArrayList<Integer>();
		File lastTarget;
		boolean lastOk;

		public void onResult(int job, File target, boolean ok) {
			jobs.add(job);
			lastTarget = target;
			lastOk = ok;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global app;
	private File work;
	private Host host;
	private ContentManageHelper helper;
	private final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		File internal = tmp.newFolder("internal");
		ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
		work = new File(internal, "work");
		work.mkdir();
		app = (Global) RuntimeEnvironment.getApplication();
		app.getSearchEngine().setCurrentPath(work.getAbsolutePath(), true);
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		host = Robolectric.buildActivity(Host.class).setup().get();
		helper = new ContentManageHelper(host);
	}

	@Test
	public void detailsOfAFileAFolderAndSeveralItems() throws Exception {
		File a = write("a.txt", "12345");
		File d = dir("d");
		write("d/x.txt", "123");
		dir("d/e");
		write("d/e/y.txt", "1");

		Dialog dlg = details(d);
		assertEquals("d", text(dlg, R.id.name_details));
		assertEquals("2 files, 1 folders", text(dlg, R.id.contents_details));
		assertEquals("4 B", text(dlg, R.id.size_details));
		assertEquals("Internal memory/work", text(dlg, R.id.location_details));

		dlg = details(a);
		assertEquals("5 B", text(dlg, R.id.size_details));
		assertEquals(View.GONE, dlg.findViewById(R.id.contents_layout_datails).getVisibility());

		dlg = details(a, d);
		assertEquals("3 files, 2 folders", text(dlg, R.id.contents_details));
		assertEquals("9 B", text(dlg, R.id.size_details));
		assertEquals("Internal memory/work", text(dlg, R.id.location_details));
		assertEquals(View.GONE, dlg.findViewById(R.id.name_layout_datails).getVisibility());
	}

	@Test
	public void newFolderIsMadeUnderTheFirstFreeDefaultName() throws Exception {
		dir("Folder 00");
		List<FileItem> opened = new ArrayList<FileItem>();
		helper.setListener(opened::add);
		helper.performAction(8, null);
		assertEquals("Folder 01", helper.newFolderInput.getText().toString());

		helper.newFolderOkButton.performClick();
		assertTrue(new File(work, "Folder 01").isDirectory());
		assertEquals(str(R.string.new_folder_created), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(work, "Folder 01"), opened.get(0).getFile());
	}

	@Test
	public void nameChecksRefuseBadNamesWithTheirMessages() throws Exception {
		dir("taken");
		helper.performAction(8, null);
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
		assertTrue(helper.newFolderDialog.isShowing());
		assertEquals(1, work.list().length);

		// An empty field disables OK; refused characters and emoji never reach the field.
		helper.newFolderInput.setText("");
		assertFalse(helper.newFolderOkButton.isEnabled());
		helper.newFolderInput.setText("ok");
		helper.newFolderInput.getChildEditText().getText().append("a:b");
		assertEquals(str(R.string.cannot_contain_symbols), ShadowToast.getTextOfLatestToast());
		helper.newFolderInput.getChildEditText().getText().append("\uD83D\uDE00");
		assertEquals(str(R.string.file_name_emoji), ShadowToast.getTextOfLatestToast());
		assertEquals("ok", helper.newFolderInput.getText().toString());

		// Rename runs the same checks, with the item's extension added.
		write("a.txt", "a");
		write("b.txt", "b");
		helper.performAction(5, items(new File(work, "a.txt")));
		helper.renameInput.setText("b");
		helper.renameOkButton.performClick();
		assertEquals("b already exists.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(work, "a.txt").exists());
	}

	@Test
	public void renameGivesEverySelectedItemTheNameWithNumbers() throws Exception {
		helper.performAction(5, items(write("a.txt", "a"), write("b.txt", "b"), dir("c")));
		assertEquals("a", helper.renameInput.getText().toString());
		helper.renameInput.setText("trip");
		helper.renameOkButton.performClick();
		settle(() -> host.jobs.contains(0));

		assertEquals(new TreeSet<String>(Arrays.asList("trip(1).txt", "trip(2)", "trip.txt")),
				new TreeSet<String>(Arrays.asList(work.list())));
		assertTrue(new File(work, "trip(2)").isDirectory());
		assertEquals("3 item(s) renamed.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.lastOk);
	}

	@Test
	public void deleteAfterConfirmationRemovesTheItemsWithProgress() throws Exception {
		File a = write("a.txt", "a");
		File d = dir("d");
		write("d/x.txt", "x");
		helper.performAction(4, items(a, d));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 2 item(s)?", shadowOf(confirm).getMessage().toString());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(helper.pasteDialog.isShowing());
		assertEquals(str(R.string.deleting), text(helper.pasteDialog, R.id.msg_paste_dlg));

		settle(() -> host.jobs.contains(1));
		assertFalse(a.exists());
		assertFalse(d.exists());
		assertNull(helper.pasteDialog);
		assertEquals("2 file(s) deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelKeepsTheItems() throws Exception {
		File a = write("a.txt", "a");
		helper.performAction(4, items(a));
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(background.isEmpty());
		assertNull(helper.deleteDialog);

		// Cancel on the progress dialog, before the queued delete runs.
		helper.performAction(4, items(a));
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		click(helper.pasteDialog, DialogInterface.BUTTON_NEGATIVE);
		settle(() -> host.jobs.contains(1));
		assertTrue(a.exists());
		assertEquals("0 file(s) deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zipWritesTheSelectionIntoTheNamedArchive() throws Exception {
		File d = dir("d");
		write("d/x.txt", "xx");
		dir("d/e");
		File zip = zip("pack", write("a.txt", "alpha"), d);

		assertEquals(zip, host.lastTarget);
		assertTrue(host.lastOk);
		assertEquals(str(R.string.zip_complete), ShadowToast.getTextOfLatestToast());
		TreeSet<String> names = new TreeSet<String>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
		}
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "d/", "d/e/", "d/x.txt")), names);
	}

	@Test
	public void extractIntoANewFolderGivesBackTheZippedFolder() throws Exception {
		File d = dir("d");
		write("d/x.txt", "xx");
		dir("d/e");
		write("d/e/y.txt", "yy");
		File zip = zip("pack", d);

		helper.performAction(7, items(zip));
		((CheckBox) helper.extractDialog.findViewById(R.id.checkbox_createNewFolder)).performClick();
		assertEquals("pack", helper.extractFolderInput.getText().toString());
		helper.extractFolderInput.setText("out");
		helper.extractOkButton.performClick();
		settle(() -> host.jobs.contains(3));

		assertEquals(new File(work, "out"), host.lastTarget);
		assertTrue(host.lastOk);
		assertEquals(str(R.string.unzip_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(tree(d), tree(new File(work, "out/d")));
	}

	@Test
	public void extractOverExistingFilesAsksOnceAndOverwrites() throws Exception {
		File d = dir("d");
		write("d/x.txt", "xx");
		File zip = zip("pack", d);
		write("d/x.txt", "changed");

		// Into the current folder, where d is: the same-name prompt, then the archive's copy.
		helper.performAction(7, items(zip));
		helper.extractOkButton.performClick();
		settle(() -> sameNameDialogs().size() == 1);
		click(sameNameDialogs().get(0), DialogInterface.BUTTON_POSITIVE);
		settle(() -> host.jobs.contains(3));
		assertEquals("xx", read(new File(d, "x.txt")));

		// A later extraction without a clash goes through without asking.
		host.jobs.clear();
		helper.performAction(7, items(zip));
		((CheckBox) helper.extractDialog.findViewById(R.id.checkbox_createNewFolder)).performClick();
		helper.extractOkButton.performClick();
		settle(() -> host.jobs.contains(3));
		assertEquals("xx", read(new File(work, "pack/d/x.txt")));
		assertEquals(1, sameNameDialogs().size());
	}

	@Test
	public void shareSendsTheFilesUrisAndType() throws Exception {
		ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
		File a = write("a.jpg", "a");
		File b = write("b.png", "b");

		helper.performAction(3, items(a, b));
		Intent sent = shadowOf(host).getNextStartedActivity();
		assertEquals(target, sent.getComponent());
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
				sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareRefusesProtectedFilesTooManyItemsAndNoApp() throws Exception {
		helper.performAction(3, items(write("a.dcf", "a"), write("b.jpg", "b")));
		assertEquals(str(R.string.drm_protected), ShadowToast.getTextOfLatestToast());

		List<FileItem> many = new ArrayList<FileItem>();
		for (int i = 0; i <= 800; i++) {
			many.add(new FileItem(new File(work, "b.jpg")));
		}
		helper.performAction(3, many);
		assertEquals(str(R.string.exceed_max_count), ShadowToast.getTextOfLatestToast());

		helper.performAction(3, items(write("c.txt", "c")));
		assertEquals(str(R.string.no_share_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void shortcutBroadcastsAnInstallForEachItem() throws Exception {
		File d = dir("d");
		File z = write("p.zip", "z");
		File t = write("n.txt", "t");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		helper.performAction(9, items(d, z, t));

		List<Intent> installs = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				installs.add(i);
			}
		}
		assertEquals(3, installs.size());
		assertEquals("d", installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent folder = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainView.class.getName(), folder.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, folder.getAction());
		assertEquals(d.getAbsolutePath(), folder.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH"));
		Intent zip = installs.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortcutFileActor.class.getName(), zip.getComponent().getClassName());
		assertEquals(z.getAbsolutePath(), zip.getStringExtra("com.almero.filemanager.FileManager.APPLICATION_EXCUTE"));
		Intent view = installs.get(2).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(t), view.getData());
		assertEquals("text/plain", view.getType());
	}

	// --- the jobs' steps

	private Dialog details(File... files) {
		helper.performAction(0, items(files));
		return ShadowDialog.getLatestDialog();
	}

	/** Zips the files through the zip dialog into the work folder, under name.zip. */
	private File zip(String name, File... files) throws Exception {
		helper.performAction(6, items(files));
		assertEquals("Zip 01", helper.zipNameInput.getText().toString());
		helper.zipNameInput.setText(name);
		helper.zipOkButton.performClick();
		settle(() -> host.jobs.contains(2));
		host.jobs.clear();
		return new File(work, name + ".zip");
	}

	private List<AlertDialog> sameNameDialogs() {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog dlg : ShadowDialog.getShownDialogs()) {
			if (dlg instanceof AlertDialog && shadowOf((AlertDialog) dlg).getMessage() != null
					&& str(R.string.same_filename).equals(shadowOf((AlertDialog) dlg).getMessage().toString())) {
				found.add((AlertDialog) dlg);
			}
		}
		return found;
	}

	private void click(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the queued task work and the main looper, waiting a little for worker threads, until done. */
	private void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			while (!background.isEmpty()) {
				background.remove(0).run();
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				Thread.sleep(10);
			}
		}
		assertTrue("the job did not finish", done.getAsBoolean());
	}

	// --- files

	private List<FileItem> items(File... files) {
		List<FileItem> list = new ArrayList<FileItem>();
		for (File f : files) {
			list.add(new FileItem(f));
		}
		return list;
	}

	private File dir(String path) {
		File f = new File(work, path);
		f.mkdirs();
		return f;
	}

	private File write(String path, String content) throws Exception {
		File f = new File(work, path);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Relative path → content, "/" for a folder. */
	private static TreeMap<String, String> tree(File root) throws Exception {
		TreeMap<String, String> map = new TreeMap<String, String>();
		List<File> todo = new ArrayList<File>(Collections.singletonList(root));
		while (!todo.isEmpty()) {
			File f = todo.remove(0);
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

	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	private String str(int id) {
		return app.getString(id);
	}
}
