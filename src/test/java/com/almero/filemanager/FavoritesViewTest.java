/*
 * Robolectric tests that open FavoritesView the way the app does and check both what its list or
 * grid shows and what FavoritesProvider stores. setUp makes the storage folders, deletes
 * favorites.db and installs the provider, so every test starts from freshly seeded rows. Screen
 * order is checked through the adapter (shown, names), and stored order is checked by querying
 * rows sorted by _id (rows, idOf). Posted work is drained with idle(), and background tasks are
 * polled with waitFor. Selection-mode objects are reached by reflection into AbsListView's private
 * fields.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.almero.filemanager.dialog.SkyWheelSortingPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * FavoritesView as MainMenu starts it, over FavoritesProvider seeded on a fresh install where
 * Download, DCIM and Music exist (Pictures and Movies don't).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesViewTest {

	private Global app;
	private File internal;

	@Before
	public void setUp() {
		app = (Global) RuntimeEnvironment.getApplication();
		internal = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a block count, free blocks and available blocks for the storage root, so code
		// that reads its StatFs gets fixed numbers instead of failing.
		ShadowStatFs.registerStats(internal, 100000, 50000, 50000);
		// Work exists on disk so it can be added as a favourite later, even though it is not among
		// the seeded rows.
		for (String name : new String[] {"Download", "DCIM", "Music", "Work"}) {
			new File(internal, name).mkdirs();
		}
		// A fresh install: the provider creates favorites.db now that the folders exist.
		app.deleteDatabase("favorites.db");
		// Uses the class name as the authority, so resolver queries on CONTENT_URI reach this new
		// provider instance.
		Robolectric.setupContentProvider(FavoritesProvider.class, FavoritesProvider.class.getName());
	}

	@Test
	public void seededFoldersAreShownThenAddedOpenedRenamedAndRemoved() throws Exception {
		FavoritesView fav = startFromMainMenu();
		// The screen sorts by name (DCIM before Download), but rows sorted by _id keep the seed
		// order Download, DCIM, Music.
		assertEquals(Arrays.asList("DCIM", "Download", "Music"), shown(fav));
		assertEquals(Arrays.asList(path("Download"), path("DCIM"), path("Music")), rows(FavoritesProvider.CONTENT_URI));
		assertEquals(View.VISIBLE, fav.listView.getVisibility());

		// MultiFolderChooser hands back Work (and Music, which is a favourite already).
		fav.onOptionsItemSelected(new RoboMenuItem(R.id.favor_add));
		// forResult also clears the started list, so the open-folder check below sees only
		// MainView.
		Intent chooser = forResult(fav);
		assertEquals(MultiFolderChooser.class.getName(), chooser.getComponent().getClassName());
		// Music is already a favourite, so only Work is new and the toast below counts 1.
		shadowOf(fav).receiveResult(chooser, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("file_path", new ArrayList<String>(Arrays.asList(path("Work"), path("Music")))));
		assertEquals(Arrays.asList("DCIM", "Download", "Music", "Work"), shown(fav));
		assertEquals(String.format(fav.getString(R.string.n_folder_favorites), 1), ShadowToast.getTextOfLatestToast());
		// The id is taken before the rename so the test can show that this exact row is gone
		// afterwards.
		long workId = idOf(path("Work"));
		assertEquals(Arrays.asList(path("Work")), rows(ContentUris.withAppendedId(FavoritesProvider.CONTENT_URI, workId)));

		// Open: MainView at the folder.
		fav.listView.performItemClick(null, 3, 3);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(MainView.class.getName(), open.getComponent().getClassName());
		assertEquals(path("Work"), open.getStringExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH"));
		assertTrue(open.getBooleanExtra("fromFavorites", false));

		// Rename on disk; the favourite follows.
		action(fav, R.id.rename, 3);
		fav.renameInput.setText("Projects");
		fav.renameOkButton.performClick();
		// The rename runs in pasteTask; waitFor gives it up to 100 polls of 50 ms (about 5 s).
		waitFor(() -> fav.pasteTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(Arrays.asList("DCIM", "Download", "Music", "Projects"), shown(fav));
		assertTrue(new File(internal, "Projects").isDirectory());
		assertFalse(new File(internal, "Work").exists());
		// The old id no longer matches a row, while Projects gets its own row and the total stays
		// at 4.
		assertEquals(Arrays.asList(), rows(ContentUris.withAppendedId(FavoritesProvider.CONTENT_URI, workId)));
		Uri projects = ContentUris.withAppendedId(FavoritesProvider.CONTENT_URI, idOf(path("Projects")));
		assertEquals(4, rows(FavoritesProvider.CONTENT_URI).size());

		// Remove from favourites only.
		action(fav, R.id.delete, shown(fav).indexOf("Projects"));
		assertEquals(Arrays.asList("DCIM", "Download", "Music"), shown(fav));
		assertEquals(Arrays.asList(), rows(projects));
		// Removing a favourite drops only the provider row; the folder stays on disk.
		assertTrue(new File(internal, "Projects").isDirectory());
	}

	@Test
	public void goneFolderIsDroppedWithNoticeAndMainViewGetsThePathBack() throws Exception {
		FavoritesView fav = startFromMainMenu();
		// DCIM is deleted after the list is shown, so the stale entry is still at position 0 when
		// it is clicked.
		assertTrue(new File(internal, "DCIM").delete());
		fav.listView.performItemClick(null, 0, 0);
		idle();
		assertEquals(Arrays.asList("Download", "Music"), shown(fav));
		assertEquals(Arrays.asList(path("Download"), path("Music")), rows(FavoritesProvider.CONTENT_URI));
		assertEquals(String.format(fav.getString(R.string.cannot_find_folder_favorites), "DCIM"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(fav).getNextStartedActivity());

		// MainView's options item 8 asks for a folder: it gets the path back, nothing starts.
		FavoritesView picker = Robolectric.buildActivity(FavoritesView.class,
				new Intent(app, FavoritesView.class).putExtra("fromMainView", true)).setup().get();
		picker.listView.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(path("Music"), shadowOf(picker).getResultIntent().getStringExtra("path"));
		assertNull(shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void selectAllThenShortcutsAndDeselectAllEndsTheMode() throws Exception {
		FavoritesView fav = startFromMainMenu();
		// Checking one row starts the multi-choice mode. The mode object has no public getter, so
		// it is read from the list's mChoiceActionMode field.
		fav.listView.setItemChecked(0, true);
		idle();
		ActionMode mode = ReflectionHelpers.getField(fav.listView, "mChoiceActionMode");
		TextView title = (TextView) mode.getCustomView().findViewById(R.id.dummy_text);
		// Tapping the title fills the hidden spinner that pick then selects from.
		title.performClick();
		pick(mode, fav.getString(R.string.select_all));
		assertEquals(3, fav.selectedItems.size());
		assertEquals(String.format(fav.getString(R.string.n_selected), 3), title.getText().toString());
		// With folders selected, share is hidden and delete is relabelled as removing from
		// favourites.
		assertFalse(mode.getMenu().findItem(R.id.share).isVisible());
		assertEquals(fav.getString(R.string.remove_from_favorites), mode.getMenu().findItem(R.id.delete).getTitle().toString());

		// Running the shortcut action on all three folders ends the mode, so choiceMode drops back
		// to 0.
		callback(fav).onActionItemClicked(mode, mode.getMenu().findItem(R.id.shortcut));
		idle();
		assertEquals(String.format(fav.getString(R.string.n_folder_shortcuts), 3), ShadowToast.getTextOfLatestToast());
		assertEquals(0, fav.choiceMode);

		// Checking a row again starts a fresh mode, so the mode reference is read again before
		// more rows are checked.
		fav.listView.setItemChecked(1, true);
		idle();
		mode = ReflectionHelpers.getField(fav.listView, "mChoiceActionMode");
		fav.listView.setItemChecked(0, true);
		fav.listView.setItemChecked(2, true);
		mode.getCustomView().findViewById(R.id.dummy_text).performClick();
		pick(mode, fav.getString(R.string.deselect_all));
		assertEquals(0, fav.choiceMode);
		assertEquals(0, fav.listView.getCheckedItemCount());
	}

	@Test
	public void menuSwitchesToIconsSortsAndOpensCapacityAndSettings() throws Exception {
		FavoritesView fav = startFromMainMenu();
		fav.onOptionsItemSelected(new RoboMenuItem(R.id.favor_view_options));
		// Item 0 of the view-options dialog switches to the grid and stores option 0 in the app
		// settings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(View.VISIBLE, fav.gridView.getVisibility());
		assertEquals(View.GONE, fav.listView.getVisibility());
		assertEquals(0, app.getAppSettings().readFavViewOption());

		// Name, Z to A.
		fav.onOptionsItemSelected(new RoboMenuItem(R.id.favor_sort));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SkyWheelSortingPicker) dialog.findViewById(R.id.sortingPicker)).setSortTypes(0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The grid adapter is read because the list view is now hidden.
		assertEquals(Arrays.asList("Music", "Download", "DCIM"), names(fav.gridView.getAdapter()));

		fav.onOptionsItemSelected(new RoboMenuItem(R.id.favor_capacity));
		assertEquals(CapacityView.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());

		// Settings reset the view option; coming back reloads the list view.
		fav.onOptionsItemSelected(new RoboMenuItem(R.id.favor_settings));
		Intent settings = forResult(fav);
		assertEquals(SettingView.class.getName(), settings.getComponent().getClassName());
		// The stored option is changed before the result comes back, as the settings screen would.
		// The reload then brings back the list view while keeping the Z-to-A order.
		app.getAppSettings().setFavViewOption(1);
		shadowOf(fav).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, fav.listView.getVisibility());
		assertEquals(Arrays.asList("Music", "Download", "DCIM"), shown(fav));
	}

	@Test
	public void mainViewSelectionAddsAndRemovesFavouriteFolders() throws Exception {
		// A plain file lets the first selection mix a file with a favourite folder.
		new File(internal, "a.txt").createNewFile();
		MainView main = Robolectric.buildActivity(MainView.class, new Intent(app, MainView.class)).setup().get();
		// Selections need a loaded list, so the test waits until loadTask is cleared and no
		// progress is shown.
		waitFor(() -> main.loadTask == null && !main.isProgressShowing());

		// A favourite with a file: no favourites item.
		ActionMode mode = select(main, "DCIM", "a.txt");
		assertFalse(mode.getMenu().findItem(R.id.favorites).isVisible());
		mode.finish();
		idle();

		// Work is not a favourite, so the item offers to add it.
		mode = select(main, "Work");
		assertEquals(main.getString(R.string.add_to_favorites), mode.getMenu().findItem(R.id.favorites).getTitle().toString());
		callback(main).onActionItemClicked(mode, mode.getMenu().findItem(R.id.favorites));
		idle();
		// The new row gets the next _id, so it sorts after the three seeded rows.
		assertEquals(Arrays.asList(path("Download"), path("DCIM"), path("Music"), path("Work")), rows(FavoritesProvider.CONTENT_URI));
		// Adding a favourite reloads MainView, and selecting before loadTask clears could check
		// rows of a stale list.
		waitFor(() -> main.loadTask == null);

		// Both Music and Work are favourites now, so the item removes them, and the two rows go
		// together.
		mode = select(main, "Music", "Work");
		assertEquals(main.getString(R.string.remove_from_favorites), mode.getMenu().findItem(R.id.favorites).getTitle().toString());
		callback(main).onActionItemClicked(mode, mode.getMenu().findItem(R.id.favorites));
		idle();
		assertEquals(Arrays.asList(path("Download"), path("DCIM")), rows(FavoritesProvider.CONTENT_URI));
	}

	// [S]helpers

	/** Checks the named items of MainView's current list; returns its selection mode. */
	private static ActionMode select(MainView main, String... names) throws Exception {
		// The names are gathered in list order, so each name's index is its position in the
		// adapter view.
		List<String> shown = new ArrayList<String>();
		for (com.almero.filemanager.search.engine.FileItem item : main.getCurrentList()) {
			shown.add(item.getFile().getName());
		}
		// View mode 1 means the list view; any other value uses the grid.
		AbsListView list = main.getViewMode() == 1 ? main.listView : main.gridView;
		for (String name : names) {
			assertTrue(name + " in " + shown, shown.contains(name));
			list.setItemChecked(shown.indexOf(name), true);
		}
		idle();
		// The mode is read only after idle(), once the check has started it.
		return ReflectionHelpers.getField(list, "mChoiceActionMode");
	}

	/**
	 * The listener is private to AbsListView, so it is read by reflection from whichever view
	 * MainView is showing.
	 */
	private static AbsListView.MultiChoiceModeListener callback(MainView main) {
		return ReflectionHelpers.getField(main.getViewMode() == 1 ? main.listView : main.gridView, "mMultiChoiceModeCallback");
	}

	/**
	 * Clicks the real MainMenu tile and builds FavoritesView from the intent that MainMenu started
	 * for a result, so it gets the same extras as in the app.
	 */
	private FavoritesView startFromMainMenu() throws Exception {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.main_menu_fav).performClick();
		Intent intent = forResult(menu);
		assertEquals(FavoritesView.class.getName(), intent.getComponent().getClassName());
		FavoritesView fav = Robolectric.buildActivity(FavoritesView.class, intent).setup().get();
		idle();
		return fav;
	}

	/** Checks the row, then runs the action item of the list's selection mode. */
	private void action(FavoritesView fav, int id, int position) throws Exception {
		// Checking the row starts the selection mode; idle() lets it come up before the field is
		// read.
		fav.listView.setItemChecked(position, true);
		idle();
		ActionMode mode = ReflectionHelpers.getField(fav.listView, "mChoiceActionMode");
		callback(fav).onActionItemClicked(mode, mode.getMenu().findItem(id));
		idle();
	}

	/** The intent the activity started for a result (also taken off the plain started list). */
	private static Intent forResult(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Otherwise a later assertNull(getNextStartedActivity()) or a started-activity check would
		// see this intent first.
		shadowOf(activity).clearNextStartedActivities();
		return intent;
	}

	private static AbsListView.MultiChoiceModeListener callback(FavoritesView fav) {
		return ReflectionHelpers.getField(fav.listView, "mMultiChoiceModeCallback");
	}

	/** Chooses the entry the title tap put into the hidden title spinner. */
	private static void pick(ActionMode mode, String entry) throws Exception {
		android.widget.Spinner spinner = (android.widget.Spinner) mode.getCustomView().findViewById(R.id.spinner_multimode);
		// The entry is asserted at index 0 before selecting, so a wrong spinner fill fails here
		// and not on a later count.
		assertEquals(entry, spinner.getAdapter().getItem(0));
		spinner.setSelection(0);
		idle();
	}

	private String path(String name) {
		return new File(internal, name).getAbsolutePath();
	}

	private List<String> shown(FavoritesView fav) {
		return names(fav.listView.getAdapter());
	}

	/**
	 * Adapter items are absolute path strings; getName keeps the last segment, so the folder names
	 * can be compared.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(new File((String) adapter.getItem(i)).getName());
		}
		return names;
	}

	private List<String> rows(Uri uri) {
		List<String> paths = new ArrayList<String>();
		// Sorting by _id gives insertion order; column 1 of the default projection is the path.
		try (Cursor c = app.getContentResolver().query(uri, FavoritesProvider.DEFAULT_PROJECTION, null, null, "_id")) {
			while (c.moveToNext()) {
				paths.add(c.getString(1));
			}
		}
		return paths;
	}

	private long idOf(String path) {
		try (Cursor c = app.getContentResolver().query(FavoritesProvider.CONTENT_URI, FavoritesProvider.DEFAULT_PROJECTION,
				"_path=?", new String[] {path}, null)) {
			assertTrue(c.moveToFirst());
			return c.getLong(0);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, running the main looper each time so posted results
	 * land. The final assert fails with "timed out" if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
