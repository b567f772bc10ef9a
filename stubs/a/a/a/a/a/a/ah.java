/*
 * Stand-in for the zip library's ZipFile (a.a.a.a.a.a.ah), over Apache Commons Compress. The
 * library's own ZipFile reports a file that is not a zip archive as a plain IOException and keeps
 * the file open until it is closed, which no caller does; the callers tell a bad archive (a
 * ZipException) from an I/O error. So the constructor reads the central directory, keeps every
 * entry, closes the file, and rethrows a bad archive as its ZipException. Names are read as the
 * callers' ZipArchiveInputStreams read them, without Unicode extra fields, so that they match.
 */
package a.a.a.a.a.a;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ah {

	private final List<ZipArchiveEntry> entries = new ArrayList<ZipArchiveEntry>();
	private final Map<String, ZipArchiveEntry> byName = new HashMap<String, ZipArchiveEntry>();

	/** Names are read as UTF-8. */
	public ah(File file) throws IOException {
		this(file, StandardCharsets.UTF_8.name());
	}

	public ah(File file, String encoding) throws IOException {
		try (ZipFile zip = ZipFile.builder().setFile(file).setCharset(encoding)
				.setUseUnicodeExtraFields(false).get()) {
			for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements(); ) {
				ZipArchiveEntry entry = e.nextElement();
				entries.add(entry);
				if (!byName.containsKey(entry.getName()))
					byName.put(entry.getName(), entry);
			}
		} catch (IOException e) {
			// A file that is not a zip archive: the library wraps its ZipException.
			if (!(e instanceof ZipException) && e.getCause() instanceof ZipException)
				throw (ZipException) e.getCause();
			throw e;
		}
	}

	public Enumeration<ZipArchiveEntry> getEntries() {
		return Collections.enumeration(entries);
	}

	/** The entry of that name, or null. */
	public ZipArchiveEntry getEntry(String name) {
		return byName.get(name);
	}
}
