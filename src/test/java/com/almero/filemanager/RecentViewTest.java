/*
 * Drives RecentView as MainMenu opens it, over three files whose change times fall on two dates.
 * The tests check the date-grouped rows, folding, refresh, opening by type, deletion, and the copy
 * and cut that hand over to MainView for the paste. start goes through MainMenu's button so the
 * activity gets the intent the app builds. Later steps feed results back with receiveResult, which
 * triggers reloads. rows reads header rows by their virtual path, the formatted date, and file
 * rows by file name, so expected lists mix dates and names.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * RecentView as MainMenu starts it, over internal storage and a microSD stand-in folder, with one
 * file changed today and two on an earlier day.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentViewTest {

	/**
	 * One day in milliseconds, 86,400,000; the older files are set two days back so they always
	 * fall on a different date from today.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Global app;
	private File internal;
	private File microSd;
	/**
	 * Both headers use the app's own date format, so they equal the virtual paths of the header
	 * rows.
	 */
	private String today;
	private String earlier;

	@Before
	public void setUp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		internal = Environment.getExternalStorageDirectory();
		microSd = tmp.newFolder("sdcard1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("storage.microsd", microSd.getPath());
		System.setProperty("storage.otg", new File(tmp.getRoot(), "otg").getPath());
		ShadowStatFs.registerStats(internal, 100000, 50000, 50000);
		// Both storages report 50000 free blocks, so the paste onto microSD is not refused for
		// space.
		ShadowStatFs.registerStats(microSd, 100000, 50000, 50000);
		long now = System.currentTimeMillis();
		write(new File(internal, "note.txt"), now);
		write(new File(internal, "old/pack.zip"), now - 2 * DAY);
		// odd.qqq is one second older than pack.zip, so under the earlier date pack.zip comes
		// first, newest first.
		write(new File(internal, "old/odd.qqq"), now - 2 * DAY - 1000);
		today = DateFormat.getDateFormat(app).format(new Date(now));
		earlier = DateFormat.getDateFormat(app).format(new Date(now - 2 * DAY));
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide; clearing them keeps this run's paths out of later tests.
		System.clearProperty("storage.microsd");
		System.clearProperty("storage.otg");
	}

	@Test
	public void filesAppearUnderTheirDatesFoldAndRefresh() throws Exception {
		RecentView recent = start();
		// Rows 0 and 2 are the date headers, rows 1, 3 and 4 the files; after loading the empty
		// layout is hidden and the progress circle invisible.
		assertEquals(Arrays.asList(today, "note.txt", earlier, "pack.zip", "odd.qqq"), rows(recent));
		assertEquals(View.GONE, recent.findViewById(R.id.recent_empty_layout).getVisibility());
		assertEquals(View.INVISIBLE, recent.progCircle.getVisibility());

		// Tapping the earlier header folds it and hides its two files; a second tap unfolds them.
		tap(recent, 2);
		assertEquals(Arrays.asList(today, "note.txt", earlier), rows(recent));
		tap(recent, 2);
		assertEquals(Arrays.asList(today, "note.txt", earlier, "pack.zip", "odd.qqq"), rows(recent));

		// fresh.txt is stamped a second ahead of now so it sorts above note.txt under today.
		write(new File(internal, "fresh.txt"), System.currentTimeMillis() + 1000);
		// Options item 3 reloads; the row count grows from 5 to 6 once the new list is in.
		recent.onOptionsItemSelected(recent.optionMenu.findItem(3));
		waitFor(() -> rows(recent).size() == 6);
		assertEquals(Arrays.asList(today, "fresh.txt", "note.txt"), rows(recent).subList(0, 3));
		assertEquals(app.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensByTypeZipInZipFileViewElseTheNoAppNotice() throws Exception {
		RecentView recent = start();
		tap(recent, 1);
		// The text file is started for a result, and forResult also clears the plain queue so
		// later checks see only new starts.
		Intent sent = forResult(recent);
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.fromFile(new File(internal, "note.txt")), sent.getData());
		assertEquals("text/plain", sent.getType());
		// Taps are held until the viewer returns (request 2).
		tap(recent, 3);
		assertNull(shadowOf(recent).getNextStartedActivity());
		shadowOf(recent).receiveResult(sent, Activity.RESULT_OK, null);

		// With the result back, the same tap opens the zip row in ZipFileView, started without a
		// result.
		tap(recent, 3);
		sent = shadowOf(recent).getNextStartedActivity();
		assertEquals(ZipFileView.class.getName(), sent.getComponent().getClassName());
		assertEquals(new File(internal, "old/pack.zip").getPath(), sent.getStringExtra("zip"));

		// odd.qqq has no type, so nothing starts and the no-app toast shows.
		tap(recent, 4);
		assertNull(shadowOf(recent).getNextStartedActivity());
		assertEquals(app.getString(R.string.no_available_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyThenCutToMicroSdPasteInMainView() throws Exception {
		RecentView recent = start();
		// Copying row 1, note.txt, leaves the original in place.
		Intent paste = transfer(recent, R.id.copy, 1, "copy");
		assertTrue(new File(microSd, "note.txt").isFile());
		assertTrue(new File(internal, "note.txt").isFile());

		// Returning MainView's result makes RecentView reload, so the index of pack.zip is read
		// afresh.
		shadowOf(recent).receiveResult(paste, Activity.RESULT_OK, null);
		waitFor(() -> recent.loadFilesTask == null);
		int zip = rows(recent).indexOf("pack.zip");
		transfer(recent, R.id.cut, zip, "cut");
		assertTrue(new File(microSd, "pack.zip").isFile());
		// The cut removes pack.zip from internal storage once MainView has pasted it.
		assertFalse(new File(internal, "old/pack.zip").exists());
	}

	@Test
	public void selectionDeletesThroughContentManageHelper() throws Exception {
		RecentView recent = start();
		ActionMode mode = select(recent, 4);
		// For odd.qqq the action menu offers neither unzip nor favorites.
		assertNull(mode.getMenu().findItem(R.id.unzip));
		assertNull(mode.getMenu().findItem(R.id.favorites));
		callback(recent).onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
		idle();
		// Confirming the dialog deletes the file; the wait covers both the disk and the reloaded
		// rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(internal, "old/odd.qqq").exists() && !rows(recent).contains("odd.qqq")
				&& recent.loadFilesTask == null);
		assertEquals(Arrays.asList(today, "note.txt", earlier, "pack.zip"), rows(recent));
		// instanceState is back to 0 once the delete and the reload are done.
		assertEquals(0, RecentView.instanceState);
	}

	@Test
	public void menuOpensCapacityAndSettingsWhichReloadsOnReturn() throws Exception {
		RecentView recent = start();
		// Options item 2 opens CapacityView with a plain start.
		recent.onOptionsItemSelected(recent.optionMenu.findItem(2));
		assertEquals(CapacityView.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

		// Item 4 opens SettingView for a result; note.txt is deleted meanwhile so the reload on
		// return shows a change.
		recent.onOptionsItemSelected(recent.optionMenu.findItem(4));
		Intent settings = forResult(recent);
		assertEquals(SettingView.class.getName(), settings.getComponent().getClassName());
		new File(internal, "note.txt").delete();
		shadowOf(recent).receiveResult(settings, Activity.RESULT_OK, null);
		waitFor(() -> !rows(recent).contains("note.txt"));
		// With note.txt gone, today has no files left and its header goes too.
		assertEquals(Arrays.asList(earlier, "pack.zip", "odd.qqq"), rows(recent));
	}

	// [S]helpers

	private RecentView start() throws Exception {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// MainMenu's update button starts RecentView, and that very intent builds the activity
		// under test.
		menu.findViewById(R.id.main_menu_update).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(RecentView.class.getName(), intent.getComponent().getClassName());
		RecentView recent = Robolectric.buildActivity(RecentView.class, intent).setup().get();
		// Loading is asynchronous; it is done when loadFilesTask is cleared and the progress is
		// hidden.
		waitFor(() -> recent.loadFilesTask == null && !recent.isProgressVisible());
		return recent;
	}

	/**
	 * Selects the row, picks cut or copy, chooses microSD and pastes in the MainView that opens;
	 * returns the intent that opened it.
	 */
	private Intent transfer(RecentView recent, int action, int row, String kind) throws Exception {
		ActionMode mode = select(recent, row);
		callback(recent).onActionItemClicked(mode, mode.getMenu().findItem(action));
		idle();
		// The chooser's second item picks microSD; the intent it starts carries the kind and list
		// type 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = forResult(recent);
		assertEquals(kind, intent.getStringExtra("com.almero.filemanager.FileManager.GOTO_PASTE_VIEW"));
		assertEquals(1, intent.getIntExtra("com.almero.filemanager.FileManager.LIST_TYPE", -1));
		// MainView built from that intent opens on the microSD folder, where options item 4
		// pastes.
		MainView main = Robolectric.buildActivity(MainView.class, intent).setup().get();
		waitFor(() -> microSd.getPath().equals(main.app.getSearchEngine().getCurrentPath()) && main.loadTask == null);
		main.onOptionsItemSelected(main.optionsMenu.findItem(4));
		waitFor(() -> main.pasteItems.isEmpty() && main.activeDialog == null);
		return intent;
	}

	private ActionMode select(RecentView recent, int row) throws Exception {
		// In multiple-modal mode, checking a row opens the action mode, read back from the list's
		// private field.
		recent.setChoiceModeValue(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		recent.listView.setItemChecked(row, true);
		idle();
		return ReflectionHelpers.getField(recent.listView, "mChoiceActionMode");
	}

	/** The intent the activity started for a result (also taken off the plain started list). */
	private static Intent forResult(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		return intent;
	}

	private static AbsListView.MultiChoiceModeListener callback(RecentView recent) {
		return ReflectionHelpers.getField(recent.listView, "mMultiChoiceModeCallback");
	}

	private static void tap(RecentView recent, int position) {
		// No row view is passed, and position and id are the same number.
		recent.listView.performItemClick(null, position, position);
		idle();
	}

	private static List<String> rows(RecentView recent) {
		List<String> rows = new ArrayList<String>();
		for (Object o : recent.fileItems) {
			FileItem item = (FileItem) o;
			// Header rows are virtual items named by their date; file rows give the file name.
			rows.add(item.isVirtual() ? item.getVirtualPath() : item.getFile().getName());
		}
		return rows;
	}

	private static void write(File file, long modified) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The content is only the file's own name; these tests care about the change time.
			out.write(file.getName().getBytes(StandardCharsets.UTF_8));
		}
		// The time is set after the stream is closed, since writing would move it to now.
		file.setLastModified(modified);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks first, then sleeps 50 ms and idles, for up to 100 rounds, about five seconds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
