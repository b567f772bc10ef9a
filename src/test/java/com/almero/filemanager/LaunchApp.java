package com.almero.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: the host's part of running the program. Not a test (surefire skips the name); run it with
 * {@code mvn test -Dtest=LaunchApp} and the properties below. It starts the launcher activity, or the
 * activity that answers {@code launch.action} (with {@code launch.type}, {@code launch.data} and
 * {@code launch.extra.NAME=value} string extras; {@code launch.component} names the activity outright, as a
 * home-screen shortcut does; {@code launch.broadcast} sends that broadcast, with {@code launch.data}, and starts the
 * activity its receiver starts), clicks the views whose text is listed in
 * {@code launch.click} (comma separated; views, list rows, options-menu or selection-mode items, following the
 * activities they start and back to the one below, with its result, when one finishes; {@code long:NAME} long-presses, {@code text:WORDS} types into the focused field, {@code key:BACK} presses a key, {@code key:IME} the keyboard's action key),
 * lets the app settle, saves the top window as
 * {@code launch.png} and prints the text of the visible views. {@code storage.internal} names the
 * internal storage folder; {@code storage.microsd} and {@code storage.otg} the platform stand-in's
 * (each is made if missing, and StatFs reports the sizes of the disk it is on); the application is made
 * after they are set, as on a device whose storage is there before the app starts;
 * {@code mtp.device} the folder of an MTP device stand-in, attached over USB before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchApp {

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

		// mtp.device names the folder of an MTP device stand-in (stubs/device/mtp): a USB device is
		// attached as the platform does, before the start (launch.action
		// android.hardware.usb.action.USB_DEVICE_ATTACHED opens MtpHostStartActivity on it).
		if (System.getProperty("mtp.device") != null) {
			android.hardware.usb.UsbDevice usb = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002",
					0x04e8, 0x6860, 0, 0, 0, "Maker", "Device", "1.0", new android.hardware.usb.UsbConfiguration[0],
					"0001", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.usb.UsbManager.class))
					.addOrUpdateUsbDevice(usb, true);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
					.putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, usb));
			shadowOf(Looper.getMainLooper()).idle();
		}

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
				intent.putExtra(name.substring("launch.extra.".length()), System.getProperty(name));
			}
		}
		String component = System.getProperty("launch.component");
		if (System.getProperty("launch.broadcast") != null) {
			// The platform's broadcast (e.g. a drive mounted) goes to the receivers the manifest's filters
			// pick, as the system delivers it.
			Intent sent = new Intent(System.getProperty("launch.broadcast"), data == null ? null : Uri.parse(data))
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			for (ResolveInfo receiver : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(sent, 0)) {
				Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class).getDeclaredConstructor()
						.newInstance().onReceive(RuntimeEnvironment.getApplication(), sent);
			}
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
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), component);
		Activity activity = start(intent);
		Deque<Activity> callers = new ArrayDeque<>();
		Deque<Integer> requestCodes = new ArrayDeque<>();

		String clicks = System.getProperty("launch.click");
		if (clicks != null) {
			for (String text : clicks.split(",")) {
				if (text.startsWith("text:")) {
					// Typing: the text goes into the focused field of the top window, or its first one.
					View field = topWindow().findFocus();
					((EditText) (field instanceof EditText ? field : findEditText(topWindow()))).setText(text.substring(5));
					settle();
					continue;
				}
				if (text.equals("key:IME")) {
					// The soft keyboard's action key (Search, Go, Done) in the focused field.
					TextView field = (TextView) topWindow().findFocus();
					field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
					settle();
					continue;
				} else if (text.startsWith("key:")) {
					// A key (key:BACK) goes to the top window, as the system sends it.
					int code = KeyEvent.keyCodeFromString("KEYCODE_" + text.substring(4));
					topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
					settle();
					continue;
				}
				boolean longPress = text.startsWith("long:");
				text = text.substring(longPress ? 5 : 0).trim();
				View view = findByText(topWindow(), text);
				MenuItem item = view != null ? null : findMenuItem(shadowOf(activity).getOptionsMenu(), text);
				ActionMode mode = view != null || item != null ? null : findActionMode(topWindow());
				MenuItem modeItem = mode == null ? null : findMenuItem(mode.getMenu(), text);
				if (view != null && longPress) {
					longClick(view);
				} else if (view != null) {
					click(view);
				} else if (item != null) {
					((MenuBuilder) shadowOf(activity).getOptionsMenu()).performItemAction(item, 0);
				} else if (modeItem != null) {
					((MenuBuilder) mode.getMenu()).performItemAction(modeItem, 0);
				} else {
					throw new IllegalArgumentException("no view or menu item shows " + text);
				}
				settle();
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() == null) {
					System.out.println("== sent to another app: " + next + " " + next.getExtras());
				} else if (next != null) {
					// The last start of both lists is this one; its request code is kept for the result.
					callers.push(activity);
					requestCodes.push(shadowOf(activity).peekNextStartedActivityForResult().requestCode);
					activity = start(next);
				}
				while (activity.isFinishing() && !callers.isEmpty()) {
					// The host closes a finished activity's window and goes back to the one below, with the
					// result it asked for.
					Activity done = activity;
					done.getWindowManager().removeViewImmediate(done.getWindow().getDecorView());
					activity = callers.pop();
					int requestCode = requestCodes.pop();
					if (requestCode >= 0) {
						shadowOf(activity).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
						settle();
					}
				}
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

	/** Makes a storage folder and has StatFs report the sizes of the disk it is on, as the host does. */
	private static File mount(String path) {
		File dir = new File(path);
		dir.mkdirs();
		ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		return dir;
	}

	/** Starts the activity that the intent names, as the host does, and lets it settle. */
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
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

	/** Clicks a view, or the list row that holds it, or its nearest clickable parent. */
	private static void click(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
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

	/** Long-presses a view, or the list row that holds it, as a finger held on it does. */
	private static void longClick(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AbsListView) {
				AbsListView list = (AbsListView) v.getParent();
				int position = list.getPositionForView(v);
				ReflectionHelpers.callInstanceMethod(list, "performLongPress", ClassParameter.from(View.class, v),
						ClassParameter.from(int.class, position), ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
				return;
			}
			if (v.isLongClickable()) {
				v.performLongClick();
				return;
			}
		}
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText && view.isShown()) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) view).getChildAt(i));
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

	/** The view that shows the text, one that a tap acts on (clickable, or a list row's) first, as a user picks it. */
	private static View findByText(View view, String text) {
		View found = findByText(view, text, true);
		return found != null ? found : findByText(view, text, false);
	}

	private static View findByText(View view, String text, boolean tappable) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && (!tappable || isTappable(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text, tappable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
