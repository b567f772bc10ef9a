/*
 * Opens search the way a user does, through MainMenu's options item to MainView, types queries
 * into the CustomSearchView in the action bar, and polls the main looper until the search posts
 * its results to the list. Files are written into Robolectric's external storage folder with sizes
 * registered for it, and the other storage properties name folders that are never created. The
 * tests cover matching by name across folders, the images and documents filters, the custom search
 * form and its cancel, closing the search box, and recent-query suggestions read back from the
 * content provider.
 */
package com.almero.filemanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.filemanager.MainMenu;
import com.almero.filemanager.MainView;
import com.almero.filemanager.R;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.view.CustomSearchView;
import com.almero.filemanager.search.view.SearchCustomActivity;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Search in MainView as MainMenu's search item opens it (collection "search"), over files made
 * here in the internal storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private File internal;

	@Before
	public void setUp() throws Exception {
		internal = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both paths name folders this test never creates.
		System.setProperty("storage.microsd", new File(internal.getParentFile(), "none-sd").getPath());
		System.setProperty("storage.otg", new File(internal.getParentFile(), "none-otg").getPath());
		// Total, free and available block counts for the internal path, so StatFs queries on it
		// get answers.
		ShadowStatFs.registerStats(internal, 100000, 50000, 50000);
		// Five files in three folders; each file's content is its own path.
		write("Trips/holiday.jpg");
		write("Trips/Holiday 2024/notes.txt");
		write("holiday.txt");
		write("Music/song.mp3");
		write("other.jpg");
	}

	@Test
	public void findsFilesAndFoldersByNameAndOpensOne() throws Exception {
		MainView view = startSearch();
		type(view, "holiday");
		// "holiday" matches three names regardless of case: the folder "Holiday 2024" and two
		// files; other.jpg, song.mp3 and notes.txt do not match.
		waitFor(() -> String.format(view.getString(R.string.n_found), 3).equals(ShadowToast.getTextOfLatestToast()));
		// Sorted first, since only the set of results is checked, not the order shown.
		assertEquals(Arrays.asList("Holiday 2024", "holiday.jpg", "holiday.txt"), sorted(names(view)));

		type(view, "nothing-like-it");
		// An empty result empties the list and shows the no-items text.
		waitFor(() -> names(view).isEmpty() && view.findViewById(R.id.noItemFoundText).getVisibility() == View.VISIBLE);
		assertEquals(view.getString(R.string.no_found), ShadowToast.getTextOfLatestToast());

		// The dot narrows it to holiday.txt; holiday.jpg and the folder drop out.
		type(view, "holiday.t");
		waitFor(() -> names(view).size() == 1);
		// Clicks whichever view the current mode shows; an ACTION_VIEW intent for the file's URI
		// is expected.
		shown(view).performItemClick(null, 0, 0);
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(internal, "holiday.txt")), open.getData());
	}

	@Test
	public void opensWithTheSearchBoxOpenAndClosingItClosesTheScreen() throws Exception {
		MainView view = startSearch();
		// Item 2 is the search item; the screen opens with its box expanded and the path bar
		// reading "all directories, recursive".
		assertTrue(item(view, 2).isActionViewExpanded());
		assertEquals(view.getString(R.string.all_directories_recursive), text(view, R.id.path));

		// Closing the search box finishes the screen.
		item(view, 2).collapseActionView();
		assertTrue(view.isFinishing());
	}

	@Test
	public void filtersByType() throws Exception {
		MainView view = startSearch();
		type(view, "holiday");
		waitFor(() -> names(view).size() == 3);

		// The type filters run on the current query: images leaves holiday.jpg, documents
		// holiday.txt, and "all" brings back all three.
		view.onOptionsItemSelected(item(view, R.id.search_images_menu));
		waitFor(() -> names(view).equals(Arrays.asList("holiday.jpg")));
		view.onOptionsItemSelected(item(view, R.id.search_docs_menu));
		waitFor(() -> names(view).equals(Arrays.asList("holiday.txt")));
		view.onOptionsItemSelected(item(view, R.id.search_all_item_menu));
		waitFor(() -> names(view).size() == 3);
	}

	@Test
	public void customSearchRunsWhatTheFormReturns() throws Exception {
		MainView view = startSearch();
		view.onOptionsItemSelected(item(view, R.id.search_customize_menu));
		ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
		SearchCustomActivity form = Robolectric.buildActivity(SearchCustomActivity.class, request.intent).setup().get();
		View ok = form.findViewById(R.id.searchOKBtn);
		// OK stays disabled until the types field has content.
		assertFalse(ok.isEnabled());

		// Typed one key at a time: a space turns into the comma between types, symbols are refused.
		// The form gives the types field id 1.
		EditText types = ((SkyEditText) form.findViewById(1)).getChildEditText();
		// Appended one key at a time, so the field's text watcher sees each character: the space
		// becomes a comma, and '#' is dropped with a toast.
		for (char c : "txt mp3#".toCharArray()) {
			types.getText().append(c);
		}
		assertEquals("txt,mp3", types.getText().toString());
		assertEquals(form.getString(R.string.cannot_use_symbols), ShadowToast.getTextOfLatestToast());
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertTrue(form.isFinishing());
		// Robolectric does not deliver activity results by itself, so the form's result is handed
		// to MainView here.
		shadowOf(view).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> names(view).size() == 3);
		// Every .txt or .mp3 file under internal storage, in any folder: holiday.txt, notes.txt
		// and song.mp3; the .jpg files are left out.
		assertEquals(Arrays.asList("holiday.txt", "notes.txt", "song.mp3"), sorted(names(view)));
		assertEquals(view.getString(R.string.internal_memory) + " (" + view.getString(R.string.recursive) + ")",
				text(view, R.id.path));

		// Cancelling the form the next time keeps that custom search.
		view.onOptionsItemSelected(item(view, R.id.search_customize_menu));
		request = shadowOf(view).getNextStartedActivityForResult();
		// A cancelled form leaves both the results and the path bar from the earlier custom
		// search.
		shadowOf(view).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
		idle();
		assertEquals(3, names(view).size());
		assertEquals(view.getString(R.string.internal_memory) + " (" + view.getString(R.string.recursive) + ")",
				text(view, R.id.path));
	}

	@Test
	public void earlierQueriesAreSuggested() throws Exception {
		MainView view = startSearch();
		type(view, "holiday");
		// The SearchView's own text box, found through the platform id name "search_src_text".
		TextView box = (TextView) searchView(view).findViewById(
				view.getResources().getIdentifier("search_src_text", "id", "android"));
		// Submits as the keyboard's search key would; the second query is submitted with the done
		// key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		type(view, "song");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// The platform saves each query on a background thread.
		List<String> suggested = new ArrayList<String>();
		waitFor(() -> {
			suggested.clear();
			Cursor cursor = view.getContentResolver().query(
					Uri.parse("content://com.almero.filemanager.search.engine.RecentSuggestionsProvider/search_suggest_query"),
					null, " ?", new String[] { "hol" }, null);
			while (cursor.moveToNext()) {
				suggested.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
			cursor.close();
			// Polled until the background save has made at least one row visible.
			return !suggested.isEmpty();
		});
		assertEquals(Arrays.asList("holiday"), suggested);
	}

	private MainView startSearch() throws Exception {
		MainMenu home = Robolectric.buildActivity(MainMenu.class).setup().get();
		// The menu item with id 2 starts MainView in search; its intent is caught and the activity
		// built from it.
		home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(2));
		Intent intent = shadowOf(home).getNextStartedActivity();
		MainView view = Robolectric.buildActivity(MainView.class, intent).setup().get();
		// Runs what MainView posted during setup, so the search box is in place before typing.
		idle();
		return view;
	}

	private static CustomSearchView searchView(MainView view) {
		return (CustomSearchView) item(view, 2).getActionView();
	}

	private static MenuItem item(MainView view, int id) {
		return shadowOf(view).getOptionsMenu().findItem(id);
	}

	private static void type(MainView view, String text) {
		// False sets the text without submitting; the search follows the text change.
		searchView(view).setQuery(text, false);
		idle();
	}

	/** The list or the grid, whichever the view mode shows. */
	private static AdapterView<?> shown(MainView view) {
		AdapterView<?> list = (AdapterView<?>) view.findViewById(R.id.listview_main);
		// The list when it is visible, otherwise the grid.
		return list.getVisibility() == View.VISIBLE ? list : (AdapterView<?>) view.findViewById(R.id.gridview_main);
	}

	private static List<String> names(MainView view) {
		List<String> names = new ArrayList<String>();
		// Reads the list's adapter whichever view is visible.
		AdapterView<?> list = (AdapterView<?>) view.findViewById(R.id.listview_main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FileItem) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> sorted(List<String> names) {
		// Sorts in place and returns the same list.
		Collections.sort(names);
		return names;
	}

	private void write(String path) throws Exception {
		File file = new File(internal, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(path.getBytes("UTF-8"));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the search task posts back, until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 30 ms, about 3 s; if the condition still fails, the assert below
		// ends the test with "timed out".
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
