/*
 * Stand-in for the device platform's android.os.Environment, which has the microSD card and the
 * USB-OTG drive besides the stock members. Stock Android and Robolectric lack those four calls:
 * here each storage is a folder named by a system property (storage.microsd, storage.otg),
 * mounted while that folder exists.
 */
package device.os;

import java.io.File;

public class Environment extends android.os.Environment {

	public static File get2ndExternalStorageDirectory() {
		return new File(System.getProperty("storage.microsd", "/storage/sdcard1"));
	}

	public static String get2ndExternalStorageState() {
		return stateOf(get2ndExternalStorageDirectory());
	}

	public static File getOTGStorageDirectory() {
		return new File(System.getProperty("storage.otg", "/storage/otg_storage"));
	}

	public static String getOTGStorageState() {
		return stateOf(getOTGStorageDirectory());
	}

	private static String stateOf(File dir) {
		return dir.isDirectory() ? MEDIA_MOUNTED : MEDIA_REMOVED;
	}
}
