/*
 * Robolectric tests for the screens reached from the launcher: MainMenu tiles, options and storage
 * rows, SettingView's switches and reset, CapacityView's dialog, the OTG mount flow and a file
 * shortcut. setUp makes temporary internal and microSD folders and points the shadowed storage and
 * the storage.microsd and storage.otg properties at them. The OTG path is left uncreated until a
 * test makes it. Each test then sends broadcasts, such as media mount or removal, USB attach or
 * detach and battery change, and runs the main looper so open screens update. tearDown clears the
 * properties so they do not carry over to other tests.
 */
package com.almero.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almero.filemanager.search.engine.SearchEngine2;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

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

/**
 * The home screens as the program starts them: the launcher's MainMenu, SettingView, CapacityView,
 * the OTG start and a home-screen file shortcut, over storage folders made here (internal 10 MB
 * with 5 MB free, microSD 2 MB with 1 MB free).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Prefix shared by the intent extra keys the tests read, such as GOTO_TARGET_PATH and
	 * GOTO_GOLLECTION_LIST.
	 */
	private static final String EXTRA = "com.almero.filemanager.FileManager.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global app;
	private File internal;
	private File microsd;
	private File otg;

	@Before
	public void setUp() throws Exception {
		internal = tmp.newFolder("internal");
		microsd = tmp.newFolder("microsd");
		// Only the path is set here; tests call mkdir to make the drive appear.
		otg = new File(tmp.getRoot(), "otg");
		ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("storage.microsd", microsd.getAbsolutePath());
		System.setProperty("storage.otg", otg.getAbsolutePath());
		// With 4096-byte blocks: internal is 2560 × 4096 = 10 MB with 5 MB free, microSD is 2 MB
		// with 1 MB free, and OTG is 4 MB with 3 MB free (1 MB used).
		ShadowStatFs.registerStats(internal, 2560, 1280, 1280);
		ShadowStatFs.registerStats(microsd, 512, 256, 256);
		ShadowStatFs.registerStats(otg, 1024, 768, 768);
		app = (Global) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("storage.microsd");
		System.clearProperty("storage.otg");
		System.clearProperty("mtp.device");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started intent, so the calls must follow the clicks one to one. A null
	 * collection means the extra must be absent.
	 */
	private void assertStarted(Activity from, Class<?> type, String collection) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(collection, next.getStringExtra(EXTRA + "GOTO_GOLLECTION_LIST"));
	}

	@Test
	public void mainMenuShowsStorageRowsAndEachTileAndMenuItemStartsItsScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertEquals("Internal memory", text(menu, R.id.main_menu_location_text_1line));
		// Used is total minus free: 10 MB − 5 MB = 5 MB.
		assertEquals("5 MB", text(menu, R.id.main_menu_location_used_size_1line));
		assertEquals("10 MB", text(menu, R.id.main_menu_location_total_size_1line));
		assertEquals("microSD card", text(menu, R.id.main_menu_location_text_2line));
		assertEquals("1 MB", text(menu, R.id.main_menu_location_used_size_2line));
		assertEquals("2 MB", text(menu, R.id.main_menu_location_total_size_2line));
		// Rows 3 and 4 stay hidden because there is no OTG drive or MTP device.
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_location_layout_3line).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_location_layout_4line).getVisibility());

		int[] tiles = { R.id.main_menu_all, R.id.main_menu_update, R.id.main_menu_fav, R.id.main_menu_image,
				R.id.main_menu_movie, R.id.main_menu_music, R.id.main_menu_doc, R.id.main_menu_apk, R.id.main_menu_dhf };
		Class<?>[] screens = { MainView.class, RecentView.class, FavoritesView.class };
		String[] collections = { null, null, null, "image", "movie", "music", "doc", "apk", "dhf" };
		for (int i = 0; i < tiles.length; i++) {
			menu.findViewById(tiles[i]).performClick();
			// The first three tiles open their own screens with no collection; the rest open
			// MainView. For example, i = 3 is the image tile, which gives MainView with "image".
			assertStarted(menu, i < 3 ? screens[i] : MainView.class, collections[i]);
		}
		Menu options = shadowOf(menu).getOptionsMenu();
		Class<?>[] items = { MainView.class, CapacityView.class, SettingView.class };
		for (int i = 0; i < 3; i++) {
			menu.onOptionsItemSelected(options.getItem(i));
			// Options item 0 opens MainView on the "search" collection; capacity and settings
			// carry no collection.
			assertStarted(menu, items[i], i == 0 ? "search" : null);
		}

		// The microSD card taken out while the menu shows: its row goes.
		assertTrue(microsd.delete());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(microsd)));
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_location_layout_2line).getVisibility());
	}

	@Test
	public void settingSwitchesAreStoredReadBackAndChangeWhatTheHubLists() throws Exception {
		assertTrue(new File(internal, "a.txt").createNewFile());
		assertTrue(new File(internal, ".hidden").createNewFile());
		SearchEngine2 hub = app.getSearchEngine();
		// Before the settings change, the hidden file is left out, so only a.txt is listed.
		assertEquals(1, hub.listFolder(internal.getAbsolutePath(), 0, true).size());

		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		// The detail-view box starts checked, so clicking its row turns detail view off.
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_fonly_listview)).isChecked());
		settings.findViewById(R.id.tr_fonly_listview).performClick();
		settings.findViewById(R.id.tr_file_extensions).performClick();
		settings.findViewById(R.id.tr_show_hidden).performClick();
		assertFalse(app.getAppSettings().isDetailView());
		assertTrue(app.getAppSettings().isFileExtension());
		assertTrue(app.getAppSettings().isHidden());
		// After show-hidden is switched on, the same search engine now also lists .hidden.
		assertEquals(2, hub.listFolder(internal.getAbsolutePath(), 0, true).size());

		// A second SettingView reads the stored values back, showing the clicks were saved and not
		// only shown.
		SettingView again = Robolectric.buildActivity(SettingView.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_fonly_listview)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_file_extensions)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_show_hidden)).isChecked());
	}

	@Test
	public void resetAsksFirstThenRestoresTheDefaultsAndCanBeAskedAgain() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		// Show-hidden is turned on first, so the reset has a change to undo.
		settings.findViewById(R.id.tr_show_hidden).performClick();

		settings.findViewById(R.id.tr_initial).performClick();
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(app.getAppSettings().isHidden());

		settings.findViewById(R.id.tr_initial).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Each tap on reset builds a new dialog instead of reusing the cancelled one.
		assertNotSame(cancelled, confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(app.getAppSettings().isHidden());
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_show_hidden)).isChecked());
		assertEquals("Settings reset.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void capacityShowsTheSizesOfTheStorageFolders() {
		CapacityView capacity = Robolectric.buildActivity(CapacityView.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("10 MB", ((TextView) dialog.findViewById(R.id.tv_internal_catacity)).getText().toString());
		assertEquals("Used: 5 MB", ((TextView) dialog.findViewById(R.id.tv_internal_used)).getText().toString());
		assertEquals("Free: 5 MB", ((TextView) dialog.findViewById(R.id.tv_internal_remain)).getText().toString());
		// 5 MB used of 10 MB gives 50.
		assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.internal_pgbar)).getProgress());
		assertEquals("2 MB", ((TextView) dialog.findViewById(R.id.tv_external_catacity)).getText().toString());
		assertEquals("Free: 1 MB", ((TextView) dialog.findViewById(R.id.tv_external_remain)).getText().toString());
		// The OTG section is hidden while its folder is missing.
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_otg_sd).getVisibility());

		// An OTG drive mounted while the dialog shows: its section appears.
		assertTrue(otg.mkdir());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(otg)));
		idle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_otg_sd).getVisibility());
		// 1024 blocks with 768 free leaves 256 used blocks, which is 1 MB.
		assertEquals("Used: 1 MB", ((TextView) dialog.findViewById(R.id.tv_otg_used)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(capacity.isFinishing());
	}

	@Test
	public void mtpStoragesFillTheLastMenuRowsAndTheCapacityDialogUntilDetached() throws Exception {
		// The device folder's Card and Phone subfolders act as the device's two storages; the
		// mtp.device property points at the device folder.
		File device = tmp.newFolder("Camera");
		assertTrue(new File(device, "Card").mkdir() && new File(device, "Phone").mkdir());
		System.setProperty("mtp.device", device.getPath());
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04e8, 0x6860, 0, 0, 0, "Maker", "Camera",
				"1.0", new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// Registers the device as attached with permission granted before the attach broadcast
		// goes out.
		shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
		idle();

		// The expected totals come from the folder's own getTotalSpace, because no StatFs stats
		// are registered for it.
		String total = CapacityView.formatSizeCompact(device.getTotalSpace());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Compared as sets because the two storages may fill rows 3 and 4 in either order.
		assertEquals(new HashSet<>(Arrays.asList("Camera(Card)", "Camera(Phone)")), new HashSet<>(Arrays.asList(
				text(menu, R.id.main_menu_location_text_3line), text(menu, R.id.main_menu_location_text_4line))));
		assertEquals(total, text(menu, R.id.main_menu_location_total_size_3line));
		assertEquals(total, text(menu, R.id.main_menu_location_total_size_4line));

		Robolectric.buildActivity(CapacityView.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_mtp_host_internal).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_mtp_host_sdcard).getVisibility());
		assertEquals(CapacityView.formatSize(device.getTotalSpace()),
				((TextView) dialog.findViewById(R.id.tv_external_catacity_mtp)).getText().toString());

		// After removal and the detach broadcast, both the menu rows and the dialog's MTP section
		// hide.
		shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(usb);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_location_layout_3line).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_mtp_host).getVisibility());
	}

	@Test
	public void otgMountOpensItsDialogWhoseOkOpensMainViewAtTheOtgRoot() {
		assertTrue(otg.mkdir());
		// The platform hands the mount broadcast to the manifest's receiver.
		new FileManagerReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/otg_storage")));
		// The receiver starts OTGStartActivity through the application context, so the intent is
		// read from the app's shadow.
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(OTGStartActivity.class.getName(), start.getComponent().getClassName());

		OTGStartActivity otgStart = Robolectric.buildActivity(OTGStartActivity.class, start).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The battery notice starts hidden; a level of 10 on a scale of 50 (20%) makes it show.
		assertEquals(View.GONE, dialog.findViewById(R.id.message_battery).getVisibility());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 50));
		idle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_battery).getVisibility());

		dialog.findViewById(R.id.positiveBtn).performClick();
		idle();
		Intent next = shadowOf(otgStart).getNextStartedActivity();
		assertEquals(MainView.class.getName(), next.getComponent().getClassName());
		// OK opens MainView at the OTG folder and finishes the start activity.
		assertEquals(otg.getAbsolutePath(), next.getStringExtra(EXTRA + "GOTO_TARGET_PATH"));
		assertTrue(otgStart.isFinishing());

		// The drive pulled while the dialog shows: the dialog and the activity close.
		OTGStartActivity pulled = Robolectric.buildActivity(OTGStartActivity.class, start).setup().get();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(otg)));
		idle();
		// The removal clears otgDialog as well as finishing the activity.
		assertNull(pulled.otgDialog);
		assertTrue(pulled.isFinishing());
	}

	@Test
	public void shortcutOpensItsFileInAViewerOrSaysItIsGone() throws Exception {
		// Adds the txt mapping so the viewer intent can carry text/plain.
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		File notes = new File(internal, "notes.txt");
		assertTrue(notes.createNewFile());
		// Built like a launcher shortcut: the APPLICATION_EXCUTE extra carries the file's path.
		Intent shortcut = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, ShortcutFileActor.class).putExtra(EXTRA + "APPLICATION_EXCUTE", notes.getAbsolutePath());
		ShortcutFileActor actor = Robolectric.buildActivity(ShortcutFileActor.class, shortcut).setup().get();
		Intent view = shadowOf(actor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(notes), view.getData());
		assertEquals("text/plain", view.getType());

		assertTrue(notes.delete());
		// The same shortcut intent after the file is deleted starts nothing, shows a toast and
		// finishes.
		ShortcutFileActor gone = Robolectric.buildActivity(ShortcutFileActor.class, shortcut).setup().get();
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertEquals("The file does not exist.", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());
	}
}
