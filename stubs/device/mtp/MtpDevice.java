/*
 * Stand-in for the device platform's android.mtp.MtpDevice: the stock calls the code makes, plus
 * the platform's own partial_importFile(int,String,int), stopImport(), fileSizeProgress(),
 * sendObjectInfo(int,int,long,int,String) and sendObjectPropValue(int,int,String), which stock
 * Android lacks. Stock Android and Robolectric have no MTP device to talk to; here the device is a
 * local folder named by the system property mtp.device (-Dmtp.device=DIR), and opening this class
 * on any UsbDevice succeeds while that folder exists.
 *
 * Each subfolder of DIR is one storage (sorted by name; ids 0x00010001, 0x00020001, ...), its
 * files and folders are the objects. Handles are given out as objects are first seen, never twice
 * in one process, and stay the same for an object while the process lives (shared by every
 * MtpDevice on the same folder). Import copies a file out, send copies one in, delete, rename
 * and new folder change the folder.
 */
package device.mtp;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.mtp.MtpConstants;
import android.mtp.MtpObjectInfo;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MtpDevice {

	/** The system property that names the folder standing for the device. */
	public static final String PROPERTY = "mtp.device";

	private static final long MAX_MTP_SIZE = 0xFFFFFFFFL;
	private static final Map<String, Store> stores = new HashMap<String, Store>();
	private static final AtomicInteger nextHandle = new AtomicInteger(1);

	private final UsbDevice usbDevice;
	private Store store;
	private File[] storages;
	private String model;
	private volatile boolean importStopped;
	private volatile long sendProgress;

	public MtpDevice(UsbDevice device) {
		this.usbDevice = device;
	}

	/** Succeeds when a connection is given and the property names an existing folder. */
	public boolean open(UsbDeviceConnection connection) {
		String dir = System.getProperty(PROPERTY);
		if (connection == null || dir == null || !new File(dir).isDirectory())
			return false;
		File root;
		try {
			root = new File(dir).getCanonicalFile();
		} catch (IOException e) {
			return false;
		}
		File[] subs = root.listFiles();
		List<File> folders = new ArrayList<File>();
		if (subs != null) {
			Arrays.sort(subs);
			for (File f : subs)
				if (f.isDirectory())
					folders.add(f);
		}
		synchronized (stores) {
			Store s = stores.get(root.getPath());
			if (s == null) {
				s = new Store();
				stores.put(root.getPath(), s);
			}
			store = s;
		}
		storages = folders.toArray(new File[0]);
		model = root.getName();
		return true;
	}

	public void close() {
		store = null;
		storages = null;
	}

	/** The platform's id for "/dev/bus/usb/BBB/DDD" is BBB * 1000 + DDD. */
	public int getDeviceId() {
		String name = usbDevice.getDeviceName();
		if (name != null) {
			String[] parts = name.split("/");
			if (parts.length >= 2) {
				try {
					return Integer.parseInt(parts[parts.length - 2]) * 1000
							+ Integer.parseInt(parts[parts.length - 1]);
				} catch (NumberFormatException e) {
					// not the platform's form: fall through
				}
			}
		}
		return usbDevice.getDeviceId();
	}

	public MtpDeviceInfo getDeviceInfo() {
		return store == null ? null : new MtpDeviceInfo(model);
	}

	public int[] getStorageIds() {
		File[] st = storages;
		if (st == null)
			return null;
		int[] ids = new int[st.length];
		for (int i = 0; i < st.length; i++)
			ids[i] = ((i + 1) << 16) | 1;
		return ids;
	}

	public MtpStorageInfo getStorageInfo(int storageId) {
		File folder = storageFolder(storageId);
		return folder == null ? null : new MtpStorageInfo(folder);
	}

	/**
	 * parent 0xFFFFFFFF (-1) lists the storage root, 0 every object on the storage, any other
	 * handle that folder's children. format 0 matches every format. storageId 0xFFFFFFFF means all
	 * storages. Null when the storage or the parent is unknown.
	 */
	public int[] getObjectHandles(int storageId, int format, int parent) {
		Store s = store;
		if (s == null)
			return null;
		List<Integer> out = new ArrayList<Integer>();
		synchronized (s) {
			if (storageId == -1) {
				int[] ids = getStorageIds();
				for (int id : ids)
					if (!collect(s, id, parent, format, parent == 0, out))
						return null;
			} else if (!collect(s, storageId, parent, format, parent == 0, out)) {
				return null;
			}
		}
		int[] handles = new int[out.size()];
		for (int i = 0; i < handles.length; i++)
			handles[i] = out.get(i);
		return handles;
	}

	public MtpObjectInfo getObjectInfo(int handle) {
		Store s = store;
		if (s == null)
			return null;
		Node node;
		File file;
		synchronized (s) {
			node = s.nodes.get(handle);
			file = fileOf(s, handle);
		}
		if (node == null || file == null || !file.exists())
			return null;
		boolean dir = file.isDirectory();
		int format = formatOf(file);
		long size = dir ? 0 : Math.min(file.length(), MAX_MTP_SIZE);
		MtpObjectInfo.Builder b = new MtpObjectInfo.Builder()
				.setObjectHandle(handle)
				.setStorageId(node.storageId)
				.setFormat(format)
				.setParent(node.parent)
				.setName(node.name)
				.setCompressedSize(size)
				.setDateCreated(file.lastModified())
				.setDateModified(file.lastModified())
				.setAssociationType(dir ? MtpConstants.ASSOCIATION_TYPE_GENERIC_FOLDER : 0);
		if (isImage(format))
			b.setThumbFormat(MtpConstants.FORMAT_EXIF_JPEG).setThumbCompressedSize(size);
		return b.build();
	}

	/** The image file's own bytes; null for anything that is not an image. */
	public byte[] getThumbnail(int handle) {
		File file = fileOfHandle(handle);
		if (file == null || !file.isFile() || !isImage(formatOf(file)))
			return null;
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public boolean deleteObject(int handle) {
		Store s = store;
		if (s == null)
			return false;
		synchronized (s) {
			File file = fileOf(s, handle);
			if (file == null || !file.exists() || !deleteTree(file))
				return false;
			s.forget(handle);
			return true;
		}
	}

	/**
	 * The platform's import: copies the object to destPath. size is the caller's expected size;
	 * the copy is of the whole object. stopImport ends a copy under way, which then fails and
	 * leaves no file behind.
	 */
	public boolean partial_importFile(int handle, String destPath, int size) {
		importStopped = false;
		File file = fileOfHandle(handle);
		if (file == null || !file.isFile())
			return false;
		File dest = new File(destPath);
		boolean ok = false;
		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[64 * 1024];
			int n;
			ok = true;
			while ((n = in.read(buf)) > 0) {
				if (importStopped) {
					ok = false;
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			ok = false;
		}
		if (!ok)
			dest.delete();
		return ok;
	}

	public void stopImport() {
		importStopped = true;
	}

	/**
	 * The platform's object-info call: reserves an object of format under parent (0 or 0xFFFFFFFF
	 * for the storage root) and returns its handle, or -1. A folder is made at once; a file is made
	 * empty and filled by sendObject. A name already there is refused.
	 */
	public int sendObjectInfo(int storageId, int format, long size, int parent, String name) {
		Store s = store;
		if (s == null || !isPlainName(name))
			return -1;
		if (parent == -1)
			parent = 0;
		synchronized (s) {
			File dir = parent == 0 ? storageFolder(storageId) : fileOf(s, parent);
			if (dir == null || !dir.isDirectory())
				return -1;
			if (parent != 0 && s.nodes.get(parent).storageId != storageId)
				return -1;
			File target = new File(dir, name);
			if (target.exists())
				return -1;
			try {
				boolean made = format == MtpConstants.FORMAT_ASSOCIATION ? target.mkdir()
						: target.createNewFile();
				if (!made)
					return -1;
			} catch (IOException e) {
				return -1;
			}
			return s.handleFor(storageId, parent, name);
		}
	}

	/** Fills the object reserved by sendObjectInfo with size bytes read from fd. */
	public boolean sendObject(int handle, long size, ParcelFileDescriptor fd) {
		File file = fileOfHandle(handle);
		if (file == null || !file.isFile() || fd == null)
			return false;
		sendProgress = 0;
		long done = 0;
		// The descriptor stays open: the caller closes it.
		InputStream in = new FileInputStream(fd.getFileDescriptor());
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[64 * 1024];
			while (done < size) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, size - done));
				if (n <= 0)
					break;
				out.write(buf, 0, n);
				done += n;
				sendProgress = done;
			}
		} catch (IOException e) {
			done = -1;
		}
		sendProgress = 0;
		if (done != size) {
			deleteObject(handle);
			return false;
		}
		return true;
	}

	/** Bytes of the current sendObject written so far; 0 when none is under way. */
	public long fileSizeProgress() {
		return sendProgress;
	}

	/** The platform's property call: only the file name (rename in place) is supported. */
	public boolean sendObjectPropValue(int handle, int property, String value) {
		Store s = store;
		if (s == null || property != MtpConstants.PROPERTY_OBJECT_FILE_NAME || !isPlainName(value))
			return false;
		synchronized (s) {
			Node node = s.nodes.get(handle);
			File file = fileOf(s, handle);
			if (node == null || file == null || !file.exists())
				return false;
			File target = new File(file.getParentFile(), value);
			if (target.exists() || !file.renameTo(target))
				return false;
			s.rename(handle, value);
			return true;
		}
	}

	// ---- the folder behind the device ----

	private File storageFolder(int storageId) {
		File[] st = storages;
		int index = (storageId >>> 16) - 1;
		if (st == null || (storageId & 0xFFFF) != 1 || index < 0 || index >= st.length)
			return null;
		return st[index];
	}

	private File fileOfHandle(int handle) {
		Store s = store;
		if (s == null)
			return null;
		synchronized (s) {
			return fileOf(s, handle);
		}
	}

	private File fileOf(Store s, int handle) {
		List<String> names = new ArrayList<String>();
		Node node = s.nodes.get(handle);
		if (node == null)
			return null;
		int storageId = node.storageId;
		while (node != null) {
			names.add(0, node.name);
			if (node.parent == 0)
				break;
			node = s.nodes.get(node.parent);
		}
		if (node == null)
			return null;
		File file = storageFolder(storageId);
		if (file == null)
			return null;
		for (String name : names)
			file = new File(file, name);
		return file;
	}

	/** Adds the children of parent (the storage root for 0 and -1), and below them when deep. */
	private boolean collect(Store s, int storageId, int parent, int format, boolean deep, List<Integer> out) {
		File dir;
		int parentHandle;
		if (parent == -1 || parent == 0) {
			dir = storageFolder(storageId);
			parentHandle = 0;
		} else {
			Node node = s.nodes.get(parent);
			if (node == null || node.storageId != storageId)
				return false;
			dir = fileOf(s, parent);
			parentHandle = parent;
		}
		if (dir == null || !dir.isDirectory())
			return false;
		File[] children = dir.listFiles();
		if (children == null)
			return true;
		Arrays.sort(children);
		for (File child : children) {
			int h = s.handleFor(storageId, parentHandle, child.getName());
			if (format == 0 || format == formatOf(child))
				out.add(h);
			if (deep && child.isDirectory())
				collect(s, storageId, h, format, true, out);
		}
		return true;
	}

	private static boolean deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				if (!deleteTree(child))
					return false;
		return file.delete();
	}

	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\0') < 0;
	}

	private static boolean isImage(int format) {
		return format == MtpConstants.FORMAT_EXIF_JPEG || format == MtpConstants.FORMAT_PNG
				|| format == MtpConstants.FORMAT_GIF || format == MtpConstants.FORMAT_BMP;
	}

	private static int formatOf(File file) {
		if (file.isDirectory())
			return MtpConstants.FORMAT_ASSOCIATION;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "jpg":
		case "jpeg":
			return MtpConstants.FORMAT_EXIF_JPEG;
		case "png":
			return MtpConstants.FORMAT_PNG;
		case "gif":
			return MtpConstants.FORMAT_GIF;
		case "bmp":
			return MtpConstants.FORMAT_BMP;
		case "mp3":
			return MtpConstants.FORMAT_MP3;
		case "mp4":
			return MtpConstants.FORMAT_MP4_CONTAINER;
		case "avi":
			return MtpConstants.FORMAT_AVI;
		case "txt":
			return MtpConstants.FORMAT_TEXT;
		case "html":
		case "htm":
			return MtpConstants.FORMAT_HTML;
		default:
			return MtpConstants.FORMAT_UNDEFINED;
		}
	}

	/** One object: its storage, its parent's handle (0 for the storage root) and its name. */
	private static final class Node {
		final int storageId;
		final int parent;
		String name;

		Node(int storageId, int parent, String name) {
			this.storageId = storageId;
			this.parent = parent;
			this.name = name;
		}
	}

	/** The handle table of one device folder. */
	private static final class Store {
		final Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		final Map<String, Integer> index = new HashMap<String, Integer>();

		private static String key(int storageId, int parent, String name) {
			return storageId + ":" + parent + "/" + name;
		}

		int handleFor(int storageId, int parent, String name) {
			String k = key(storageId, parent, name);
			Integer h = index.get(k);
			if (h == null) {
				h = nextHandle.getAndIncrement();
				index.put(k, h);
				nodes.put(h, new Node(storageId, parent, name));
			}
			return h;
		}

		void rename(int handle, String name) {
			Node node = nodes.get(handle);
			index.remove(key(node.storageId, node.parent, node.name));
			node.name = name;
			index.put(key(node.storageId, node.parent, name), handle);
		}

		/** Drops the handle and every handle below it. */
		void forget(int handle) {
			List<Integer> gone = new ArrayList<Integer>();
			gone.add(handle);
			boolean grew = true;
			while (grew) {
				grew = false;
				for (Map.Entry<Integer, Node> e : nodes.entrySet())
					if (!gone.contains(e.getKey()) && gone.contains(e.getValue().parent)) {
						gone.add(e.getKey());
						grew = true;
					}
			}
			for (Integer h : gone) {
				Node node = nodes.remove(h);
				if (node != null)
					index.remove(key(node.storageId, node.parent, node.name));
			}
		}
	}
}
