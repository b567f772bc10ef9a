package com.almero.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the host's part of running the program. Not a test (surefire skips the name); run it with
 * {@code mvn test -Dtest=LaunchApp} and the properties that README's "Start" lists. It starts the launcher
 * activity, or the one that answers {@code launch.action} (with {@code launch.type}, {@code launch.data},
 * {@code launch.extra.NAME}), {@code launch.component}, or the one that {@code launch.broadcast}'s receiver
 * starts; follows the activities that start and finish as the system does, with their results; takes the
 * steps of {@code launch.click} as a user's finger and keys; prints toasts, broadcasts, intents sent to
 * other apps and the launched activity's result; saves the top window as {@code launch.png} and prints
 * the text of the visible views. {@code storage.internal} names the internal storage folder;
 * {@code storage.microsd} and {@code storage.otg} the platform stand-in's (each is made if missing, and
 * StatFs reports the sizes of the disk it is on); the application is made after they are set, as on a
 * device whose storage is there before the app starts; {@code mtp.device} the folder of an MTP device
 * stand-in, attached over USB before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchApp {

	/** The stand-in for another app on the device (see installOtherApp). */
	private static final String OTHER_APP = "org.example.otherapp";

	private int toastsShown, broadcastsSent;

	/** The MTP device stand-in's USB device while it is attached. */
	private UsbDevice mtpDevice;

	@Test
	public void launch() throws Exception {
		String internal = System.getProperty("storage.internal");
		if (internal != null) {
			ShadowEnvironment.setExternalStorageDirectory(new File(internal).toPath());
		}
		mount(Environment.getExternalStorageDirectory().getPath());
		for (String name : new String[] { "storage.microsd", "storage.otg" }) {
			if (System.getProperty(name) != null) {
				mount(System.getProperty(name));
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installOtherApp();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

		// mtp.device names the folder of an MTP device stand-in (stubs/device/mtp): a USB device is
		// attached as the platform does, before the start (launch.action
		// android.hardware.usb.action.USB_DEVICE_ATTACHED opens MtpHostStartActivity on it).
		if (System.getProperty("mtp.device") != null) {
			mtpDevice = new UsbDevice.Builder("/dev/bus/usb/001/002",
					0x04e8, 0x6860, 0, 0, 0, "Maker", "Device", "1.0", new android.hardware.usb.UsbConfiguration[0],
					"0001", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(mtpDevice, true);
			systemBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, mtpDevice), false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		broadcastsSent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

		Intent intent;
		String action = System.getProperty("launch.action");
		if (action == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent = new Intent(action);
		}
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String data = System.getProperty("launch.data"), type = System.getProperty("launch.type");
		if (data != null || type != null) {
			intent.setDataAndType(data == null ? null : Uri.parse(data), type);
		}
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("launch.extra.")) {
				// A string, or boolean:VALUE / int:VALUE for the extras read as those.
				String key = name.substring("launch.extra.".length()), value = System.getProperty(name);
				if (value.startsWith("boolean:")) {
					intent.putExtra(key, Boolean.parseBoolean(value.substring(8)));
				} else if (value.startsWith("int:")) {
					intent.putExtra(key, Integer.parseInt(value.substring(4)));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		String component = System.getProperty("launch.component");
		if (System.getProperty("launch.broadcast") != null) {
			// The platform's broadcast (e.g. a drive mounted) goes to the receivers the manifest's filters
			// pick, as the system delivers it.
			systemBroadcast(new Intent(System.getProperty("launch.broadcast"), data == null ? null : Uri.parse(data))
					.setPackage(RuntimeEnvironment.getApplication().getPackageName()), false);
			settle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				throw new IllegalStateException("the broadcast started no activity");
			}
			component = intent.getComponent().getClassName();
		} else if (component == null) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				throw new IllegalArgumentException("no activity answers " + intent);
			}
			component = found.get(0).activityInfo.name;
			for (ResolveInfo other : found.subList(1, found.size())) {
				// The system would ask which one; launch.component names it.
				System.out.println("== also answered by " + other.activityInfo.name + " (launch.component picks it)");
			}
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), component);
		ActivityController<? extends Activity> activity = start(intent);
		Deque<ActivityController<? extends Activity>> callers = new ArrayDeque<>();
		Deque<Integer> requestCodes = new ArrayDeque<>();
		boolean returned = false;

		String clicks = System.getProperty("launch.click", "");
		String[] steps = clicks.isEmpty() ? new String[0] : clicks.split(",");
		for (int i = -1; i < steps.length; i++) {
			// The first round follows what the started activity does itself, each next one a step.
			if (i >= 0) {
				if (!steps[i].matches("(un)?plug:.*|battery:.*")) {
					act(steps[i], activity.get());
				} else if (!device(steps[i].trim(), activity.get(), (callers.isEmpty() ? activity : callers.peekLast()).get())) {
					return;
				}
				settle();
			}
			report();
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Both lists of starts end with this one; its request code is kept for the result.
				ShadowActivity.IntentForResult forResult = shadowOf(activity.get()).getNextStartedActivityForResult();
				int requestCode = forResult != null && forResult.intent == next ? forResult.requestCode : -1;
				if (next.getComponent() == null
						|| !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					// As the system does, a content Uri without a type is matched under the type its provider gives.
					Intent typed = new Intent(next).setDataAndType(next.getData(), next.resolveType(RuntimeEnvironment.getApplication()));
					System.out.println("== sent to another app: " + describe(next) + (RuntimeEnvironment.getApplication()
							.getPackageManager().resolveActivity(typed, 0) == null ? " (no app answers it)" : ""));
					if (!activity.get().isFinishing()) {
						// The other app shows, and the user comes back from it with Back: it returns no result.
						activity.pause().stop().restart();
						if (requestCode >= 0) {
							shadowOf(activity.get()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
						}
						activity.resume();
						settle();
						report();
					}
					continue;
				}
				callers.push(activity.pause());
				requestCodes.push(requestCode);
				activity = start(next);
				callers.peek().stop();
				if (callers.peek().get().isFinishing()) {
					// An activity that finished as it started this one is destroyed, as the system does.
					requestCodes.pop();
					if (callers.size() == 1 && !returned) {
						returned = true;
						printResult(callers.peek().get());
					}
					callers.pop().destroy();
				}
				report();
			}
			while (activity.get().isFinishing() && !callers.isEmpty()) {
				// The host closes a finished activity and goes back to the one below, with the result it
				// asked for.
				ActivityController<? extends Activity> done = activity.pause();
				activity = callers.pop();
				int requestCode = requestCodes.pop();
				if (!activity.get().isFinishing()) {
					activity.restart();
					if (requestCode >= 0) {
						shadowOf(activity.get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
								shadowOf(done.get()).getResultIntent());
					}
					activity.resume();
				}
				done.stop().destroy();
				settle();
				report();
			}
			if (activity.get().isFinishing() && !returned) {
				// The activity that the start launched is done: the app that sent the intent gets this.
				returned = true;
				printResult(activity.get());
			}
		}

		View top = topWindow();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("launch.png", "launch.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			System.out.println("== window " + root.getClass().getSimpleName());
			print(root);
		}
	}

	/** What the app that sent the launched activity's intent receives when it finishes. */
	private static void printResult(Activity done) {
		int code = shadowOf(done).getResultCode();
		Intent result = shadowOf(done).getResultIntent();
		System.out.println("== result to the caller: " + (code == Activity.RESULT_OK ? "RESULT_OK"
				: code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code) + (result == null ? "" : " " + describe(result)));
	}

	/** One step of launch.click, on the top window or the activity's menus. */
	private static void act(String step, Activity activity) throws InterruptedException {
		if (step.startsWith("text:")) {
			// Typing: into the field that FIELD= names (by its hint or id name), or else the focused field
			// of the top window, or its first one.
			String words = step.substring(5);
			int split = words.indexOf('=');
			EditText field = split < 0 ? null : findEditText(topWindow(), words.substring(0, split));
			if (field != null) {
				words = words.substring(split + 1);
			} else {
				View focused = topWindow().findFocus();
				field = focused instanceof EditText ? (EditText) focused : findEditText(topWindow(), null);
			}
			field.requestFocus();
			field.setText(words);
			return;
		}
		if (step.equals("key:IME")) {
			// The soft keyboard's action key (Search, Go, Done) in the focused field.
			TextView field = (TextView) topWindow().findFocus();
			field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
			return;
		} else if (step.startsWith("key:")) {
			// A key (key:BACK) goes to the top window, as the system sends it.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
			topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			return;
		}
		if (step.startsWith("check:")) {
			// A finger on the check box of the list row that shows NAME.
			View view = findByName(topWindow(), step.substring(6).trim());
			while (view != null && !(view.getParent() instanceof AdapterView)) {
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			}
			View box = view == null ? null : findCheckBox(view);
			if (box == null) {
				throw new IllegalArgumentException("no row with a check box shows " + step.substring(6));
			}
			touch(box, 0);
			return;
		}
		boolean longPress = step.startsWith("long:");
		String text = step.substring(longPress ? 5 : 0).trim();
		View view = findByName(topWindow(), text);
		MenuItem item = view != null ? null : findMenuItem(shadowOf(activity).getOptionsMenu(), text);
		ActionMode mode = view != null || item != null ? null : findActionMode(topWindow());
		MenuItem modeItem = mode == null ? null : findMenuItem(mode.getMenu(), text);
		if (view != null && longPress) {
			// A finger held on it: down, the long-press time, up.
			touch(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		} else if (view != null) {
			click(view);
		} else if (item != null) {
			((MenuBuilder) shadowOf(activity).getOptionsMenu()).performItemAction(item, 0);
		} else if (modeItem != null) {
			((MenuBuilder) mode.getMenu()).performItemAction(modeItem, 0);
		} else {
			throw new IllegalArgumentException("no view or menu item shows " + text);
		}
	}

	/**
	 * A step of the device's: unplug:microsd or otg takes the card or drive out (its folder is moved aside
	 * until the run ends, so the platform stand-in reports it removed) and plug: puts it back;
	 * unplug:mtp detaches the MTP device stand-in; battery:N is the battery at N%. Their broadcasts go
	 * out as the system sends them, while the device's task list shows the app's task from base to top.
	 * False where the app's process ended on it.
	 */
	private boolean device(String step, Activity top, Activity base) throws Exception {
		String what = step.substring(step.indexOf(':') + 1);
		File dir = what.equals("microsd") ? device.os.Environment.get2ndExternalStorageDirectory()
				: what.equals("otg") ? device.os.Environment.getOTGStorageDirectory() : null;
		File aside = dir == null ? null : new File(dir.getPath() + ".unplugged");
		List<Intent> sent = new ArrayList<>();
		if (step.startsWith("battery:")) {
			sent.add(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(what))
					.putExtra(BatteryManager.EXTRA_SCALE, 100));
		} else if (step.equals("unplug:mtp") && mtpDevice != null) {
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).removeUsbDevice(mtpDevice);
			sent.add(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mtpDevice));
			mtpDevice = null;
		} else if (step.startsWith("unplug:") && dir != null && dir.isDirectory() && dir.renameTo(aside)) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				if (!dir.exists()) {
					aside.renameTo(dir);
				}
			}));
			sent.add(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
			sent.add(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(dir)));
		} else if (step.startsWith("plug:") && aside != null && aside.isDirectory() && aside.renameTo(dir)) {
			sent.add(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
		} else {
			System.out.println("== " + step + ": there is nothing to take out or put in, nothing changes");
			return true;
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top.getComponentName();
		task.baseActivity = base.getComponentName();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// The code may end its process (System.exit): the host sees it end instead of the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkPermission(java.security.Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			for (Intent intent : sent) {
				systemBroadcast(intent, step.startsWith("battery:"));
			}
			settle();
		} catch (RuntimeException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof SecurityException && cause.getMessage().startsWith("System.exit(")) {
					StackTraceElement[] stack = cause.getStackTrace();
					int caller = 0;
					while (stack[caller].getClassName().startsWith("java.") || stack[caller].getClassName().startsWith(LaunchApp.class.getName())) {
						caller++;
					}
					System.out.println("== the app's process ended: " + cause.getMessage() + " in " + stack[caller].getClassName());
					return false;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(null);
		}
		return true;
	}

	/**
	 * A broadcast of the system's (sticky as the battery's), to the receivers registered now and to the
	 * manifest's: each manifest receiver that no registration of its class takes gets it here, because
	 * Robolectric registers them without their data filters.
	 */
	private void systemBroadcast(Intent sent, boolean sticky) throws Exception {
		report();
		System.out.println("== the device sends: " + describe(sent));
		if (sticky) {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(sent);
		} else {
			RuntimeEnvironment.getApplication().sendBroadcast(sent);
		}
		broadcastsSent++;
		for (ResolveInfo receiver : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(sent, 0)) {
			boolean registered = false;
			for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				registered |= wrapper.broadcastReceiver.getClass().getName().equals(receiver.activityInfo.name)
						&& wrapper.intentFilter.match(RuntimeEnvironment.getApplication().getContentResolver(), sent, false, "") >= 0;
			}
			if (!registered) {
				Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class).getDeclaredConstructor()
						.newInstance().onReceive(RuntimeEnvironment.getApplication(), sent);
			}
		}
	}

	/** Prints the toasts shown and the broadcasts sent since the last time, as the user and other apps get them. */
	private void report() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
		}
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; broadcastsSent < broadcasts.size(); broadcastsSent++) {
			System.out.println("== broadcast: " + describe(broadcasts.get(broadcastsSent)));
		}
	}

	/** What another app gets: action, component, type, data and ClipData Uris in full, and the extras. */
	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getAction() == null ? "" : intent.getAction());
		if (intent.getComponent() != null) {
			text.append(" to ").append(intent.getComponent().flattenToShortString());
		}
		if (intent.getType() != null) {
			text.append(" type ").append(intent.getType());
		}
		if (intent.getData() != null) {
			text.append(" data ").append(intent.getData());
		}
		for (int i = 0; intent.getClipData() != null && i < intent.getClipData().getItemCount(); i++) {
			text.append(" clip ").append(intent.getClipData().getItemAt(i).getUri());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				text.append(" extra ").append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
			}
		}
		return text.toString().trim();
	}

	/**
	 * Another app on the device, as Robolectric's package manager holds one: a stand-in that answers
	 * VIEW, SEND and SEND_MULTIPLE for any type, so that opening and sharing files find it. What is sent
	 * to it is printed, never run.
	 */
	private static void installOtherApp() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = OTHER_APP;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = OTHER_APP;
		app.applicationInfo.nonLocalizedLabel = "Other app";
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(app);
		ComponentName open = new ComponentName(OTHER_APP, OTHER_APP + ".Open");
		packages.addActivityIfNotPresent(open);
		for (String action : new String[] { Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE }) {
			IntentFilter filter = new IntentFilter(action, "*/*");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			packages.addIntentFilterForActivity(open, filter);
		}
	}

	/**
	 * The device's media store, a stand-in under its authority "media" (MediaScannerConnection scans
	 * through it): scan_file gives an existing file an id, the same one for the same canonical path, and
	 * returns content://media/external/file/ID; a missing file gets no Uri. getType answers the type of
	 * the file's extension, a delete 1, and a query an empty cursor.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		private static final Uri FILES = Uri.parse("content://media/external/file");
		private final List<String> scanned = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			File file = new File(arg);
			if ("scan_file".equals(method) && file.exists()) {
				try {
					String path = file.getCanonicalPath();
					if (!scanned.contains(path)) {
						scanned.add(path);
					}
					out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(FILES, scanned.indexOf(path) + 1));
				} catch (IOException e) {
					// As the store does, an unreadable path is not scanned.
				}
			}
			return out;
		}

		@Override
		public synchronized String getType(Uri uri) {
			int id = (int) ContentUris.parseId(uri) - 1;
			String path = id >= 0 && id < scanned.size() ? scanned.get(id) : "";
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 1;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Makes a storage folder and has StatFs report the sizes of the disk it is on, as the host does. */
	private static File mount(String path) {
		File dir = new File(path);
		dir.mkdirs();
		ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		return dir;
	}

	/** Starts the activity that the intent names, as the host does, and lets it settle. */
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
		settle();
		return activity;
	}

	private static MenuItem findMenuItem(Menu menu, String title) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** Clicks a view, or the spinner or list row that holds it, or its nearest clickable parent. */
	private static void click(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v instanceof Spinner) {
				// A tap on a spinner opens its choices.
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
	}

	/** A finger on the middle of the view's shown part: down, held for the time given, and up, through its window. */
	private static void touch(View view, long hold) {
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		View window = view.getRootView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(hold));
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				shown.exactCenterX(), shown.exactCenterY(), 0));
	}

	/** The first shown field, or the one whose hint or id name is name. */
	private static EditText findEditText(View view, String name) {
		if (view instanceof EditText && view.isShown()
				&& (name == null || name.contentEquals(nameOf(view, 1)) || name.contentEquals(nameOf(view, 2)))) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static CompoundButton findCheckBox(View view) {
		if (view instanceof CompoundButton && view.isShown()) {
			return (CompoundButton) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CompoundButton found = findCheckBox(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The selection mode that a list of the window is in, if any. */
	private static ActionMode findActionMode(View view) {
		if (view instanceof AbsListView && ReflectionHelpers.getField(view, "mChoiceActionMode") != null) {
			return ReflectionHelpers.getField(view, "mChoiceActionMode");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ActionMode mode = findActionMode(((ViewGroup) view).getChildAt(i));
				if (mode != null) {
					return mode;
				}
			}
		}
		return null;
	}

	/** Runs the main looper, its clock passing as the host's does, while background work posts back to it. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The window on top, as the window manager stacks them: the last activity's window, or the
	 * dialog or popup above it (same token, higher type) even when that was added before it.
	 */
	private static View topWindow() {
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		View top = views.get(views.size() - 1);
		for (View view : views) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			WindowManager.LayoutParams topParams = (WindowManager.LayoutParams) top.getLayoutParams();
			if (params.token == topParams.token && params.type > topParams.type) {
				top = view;
			}
		}
		return top;
	}

	/**
	 * The view that shows the name as its text, or else as its content description or hint, or else as
	 * its id name (android's "home" is the action bar's Up); one that a tap acts on (clickable, or a list
	 * row's) first, as a user picks it.
	 */
	private static View findByName(View view, String name) {
		for (int by = 0; by < 3; by++) {
			View found = findByName(view, name, by, true);
			if (found != null || (found = findByName(view, name, by, false)) != null) {
				return found;
			}
		}
		return null;
	}

	private static View findByName(View view, String name, int by, boolean tappable) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (name.contentEquals(nameOf(view, by)) && (!tappable || isTappable(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByName(group.getChildAt(i), name, by, tappable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view's text (by 0), content description or hint (1), or id name (2); "" where it has none. */
	private static CharSequence nameOf(View view, int by) {
		CharSequence name = null;
		if (by == 0 && view instanceof TextView) {
			name = ((TextView) view).getText();
		} else if (by == 1) {
			name = view.getContentDescription() != null || !(view instanceof TextView) ? view.getContentDescription()
					: ((TextView) view).getHint();
		} else if (by == 2 && view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
			try {
				name = view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				name = null;
			}
		}
		return name == null ? "" : name;
	}

	private static boolean isTappable(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.isLongClickable() || v.getParent() instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
