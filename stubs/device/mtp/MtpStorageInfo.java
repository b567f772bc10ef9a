/*
 * Stand-in for android.mtp.MtpStorageInfo as the device platform's MtpDevice (device.mtp.MtpDevice)
 * returns it. The stock class has only a private constructor; here a storage is one subfolder of
 * the device folder: its description is the subfolder's name, its capacity and free space those
 * of the file system it is on. Only the members the code calls.
 */
package device.mtp;

import java.io.File;

public final class MtpStorageInfo {

	private final File folder;

	MtpStorageInfo(File folder) {
		this.folder = folder;
	}

	public final long getMaxCapacity() {
		return folder.getTotalSpace();
	}

	public final long getFreeSpace() {
		return folder.getUsableSpace();
	}

	public final String getDescription() {
		return folder.getName();
	}
}
