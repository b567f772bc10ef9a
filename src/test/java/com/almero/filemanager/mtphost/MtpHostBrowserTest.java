/*
 * Builds a folder tree whose subfolders act as two storages, names it in the mtp.device system
 * property, registers a UsbDevice with the shadow UsbManager and broadcasts the attach, then
 * checks what MtpHostBrowser lists, browses, copies both ways, creates, renames and deletes, and
 * what a detach clears. A second test follows MtpHostStartActivity into MainView on the attached
 * device. The browser comes from the Global application, while the storage map is read through a
 * static method, so it is checked empty before each attach. The property must be set before the
 * broadcast and cleared after each test.
 */
package com.almero.filemanager.mtphost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.mtp.MtpObjectInfo;
import android.os.Looper;
import android.widget.TextView;

import com.almero.filemanager.FileTransferThread2;
import com.almero.filemanager.Global;
import com.almero.filemanager.MainView;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A device stand-in (device.mtp.MtpDevice on a folder named by -Dmtp.device) with two storages of
 * files made here, attached through ShadowUsbManager and USB_DEVICE_ATTACHED as the platform does.
 */
@RunWith(RobolectricTestRunner.class)
public class MtpHostBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Global app;
	private MtpHostBrowser host;
	private File phone;
	private File card;
	private UsbDevice usb;

	@Before
	public void attachDevice() throws Exception {
		// The storage keys asserted below pair "Camera" with each subfolder name, e.g.
		// "Camera(Phone)".
		File device = tmp.newFolder("Camera");
		phone = new File(device, "Phone");
		card = new File(device, "Card");
		write(new File(phone, "DCIM/beach.jpg"), "not really a jpeg");
		write(new File(phone, "notes.txt"), "hello from the device");
		write(new File(card, "song.mp3"), "la la la");
		// Must be set before the attach broadcast below, which is what opens the device.
		System.setProperty("mtp.device", device.getPath());

		app = (Global) RuntimeEnvironment.getApplication();
		host = app.getMtpHost();
		// Empty before the attach, so every storage seen later came from the broadcast.
		assertTrue(host.reloadStorageMap().isEmpty());

		// A device with no configurations, built only to be carried as the broadcast's extra and
		// looked up by name.
		usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04e8, 0x6860, 0, 0, 0, "Maker", "Camera",
				"1.0", new UsbConfiguration[0], "0001", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		// The true flag grants USB permission for this device, so no permission request stands
		// between the attach and opening the device.
		shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
				.putExtra(UsbManager.EXTRA_DEVICE, usb));
		// The broadcast is delivered through the main looper; idling runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void clearProperty() {
		// Keeps the folder path from leaking into later tests.
		System.clearProperty("mtp.device");
	}

	@Test
	public void storagesAreListedBrowsedCopiedAndChanged() throws Exception {
		// MtpUsbReceiver opened the device and the browser listed its two storages.
		assertEquals(new HashSet<>(Arrays.asList("Camera(Phone)", "Camera(Card)")),
				MtpHostBrowser.getStorageMap().keySet());
		// Entering a storage lists its root, here only the one file on the card.
		assertEquals(Arrays.asList("song.mp3"), names(host.enterStorage("Camera(Card)")));

		// Browse: the storage root, a folder, and back up.
		assertEquals(Arrays.asList("DCIM", "notes.txt"), names(host.enterStorage("Camera(Phone)")));
		assertEquals("Camera(Phone)", host.getPath());
		FileItem dcim = item("DCIM");
		// Given a folder item and 1, navigate descends into it and the path grows by the folder
		// name.
		assertEquals(Arrays.asList("beach.jpg"), names(host.navigate(dcim, 1)));
		assertEquals("Camera(Phone)/DCIM", host.getPath());
		// With no item and 2, the listing is the storage root again.
		assertEquals(Arrays.asList("DCIM", "notes.txt"), names(host.navigate(null, 2)));
		// Asserts the two counts reported for DCIM, a folder holding one file.
		assertArrayEquals(new int[] {1, 1}, host.getObjectCounts(item("DCIM")));

		// Import (device to local): a folder tree, then one file opened through a download.
		File local = tmp.newFolder("local");
		Worker worker = new Worker();
		// Copies the whole DCIM folder, recreating it under the local folder with its file.
		assertTrue(host.copyRecursive(item("DCIM").getObjectInfo(), local.getPath(), worker, null));
		assertEquals("not really a jpeg", read(new File(local, "DCIM/beach.jpg")));
		// The download writes the file into the given folder and returns it, so its contents can
		// be read.
		File opened = host.downloadFile(item("notes.txt").getObjectInfo(), tmp.newFolder("open").getPath(), null, false);
		assertEquals("hello from the device", read(opened));

		// Send (local to device): a file and a folder with a file in it.
		File report = write(new File(tmp.getRoot(), "out/report.txt"), "sent in");
		write(new File(tmp.getRoot(), "out/Trip/day1.txt"), "day one");
		// Uploads land in the folder currently browsed, the Phone storage root, as the file checks
		// show.
		assertTrue(host.uploadFile(report, false, worker, -1, null, false));
		assertTrue(host.uploadFile(new File(tmp.getRoot(), "out/Trip"), false, worker, -1, null, false));
		assertEquals("sent in", read(new File(phone, "report.txt")));
		assertEquals("day one", read(new File(phone, "Trip/day1.txt")));
		// The fresh listing holds the two uploads next to the original entries.
		assertEquals(Arrays.asList("DCIM", "Trip", "notes.txt", "report.txt"), names(host.navigate(null, 4)));

		// New folder, rename and delete change the device's folder.
		assertNotNull(host.createFolder("Albums"));
		assertTrue(new File(phone, "Albums").isDirectory());
		assertTrue(host.hasItemNamed("Albums"));
		// Renaming moves the folder on disk: the new name exists, the old one is gone.
		assertTrue(host.renameItem(item("Albums"), "Holidays"));
		assertTrue(new File(phone, "Holidays").isDirectory());
		assertFalse(new File(phone, "Albums").exists());
		// item() lists the folder again, so it finds the renamed entry.
		assertTrue(host.deleteItem(item("Holidays")));
		assertTrue(host.deleteItem(item("report.txt")));
		assertFalse(new File(phone, "Holidays").exists());
		assertFalse(new File(phone, "report.txt").exists());
		assertEquals(Arrays.asList("DCIM", "Trip", "notes.txt"), names(host.navigate(null, 4)));

		// Detach: the device is closed and its storages are gone.
		shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(usb);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
				.putExtra(UsbManager.EXTRA_DEVICE, usb));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MtpHostBrowser.getStorageMap().isEmpty());
		// The browser no longer holds an open device under this name.
		assertEquals(null, host.getDevice(usb.getDeviceName()));
	}

	@Test
	public void startActivityOpensTheDeviceInMainView() throws Exception {
		// setup() runs the activity through resume, which shows its connection dialog.
		MtpHostStartActivity start = Robolectric.buildActivity(MtpHostStartActivity.class).setup().get();
		assertTrue(start.connectionDialogShown);
		assertTrue(start.dialog.isShowing());

		start.positiveButton.performClick();
		// Moves the clock 1.5 s ahead, so delayed posts that start MainView and finish this
		// activity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainView.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("MtpHostStarted", false));
		assertTrue(start.isFinishing());

		// MainView lists the device's first storage, and its path bar shows that storage.
		MainView view = Robolectric.buildActivity(MainView.class, next).setup().get();
		TextView path = view.findViewById(com.almero.filemanager.R.id.path);
		// At most 50 rounds of 100 ms: the storage listing arrives from another thread and sets
		// the path bar when the looper runs.
		for (int i = 0; i < 50 && !path.getText().toString().startsWith("Camera("); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(host.getPath(), path.getText().toString());
	}

	/** The copy callback as FileTransferThread2 is, without the screen it reports to. */
	private static final class Worker extends FileTransferThread2 {
		Worker() {
			super(null, null);
		}

		@Override
		public boolean isCancelled() {
			// Never cancelled, so each copy runs to its end.
			return false;
		}

		@Override
		public void postProgress() {
		}
	}

	/**
	 * Lists the current folder afresh on every call, so the item reflects changes just made; an
	 * absent name fails the test, naming what was listed.
	 */
	private FileItem item(String name) {
		for (Object o : host.navigate(null, 3)) {
			if (((FileItem) o).getName().equals(name))
				return (FileItem) o;
		}
		throw new AssertionError("no " + name + " in " + names(host.navigate(null, 3)));
	}

	private static List<String> names(List items) {
		List<String> names = new ArrayList<>();
		for (Object o : items)
			names.add(((FileItem) o).getName());
		return names;
	}

	/**
	 * Creates the parent folders first and returns the file, so it can be passed straight on.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
