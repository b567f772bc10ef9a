/*
 * Thin layer over Apache Commons Compress, standing for the obfuscated zip library
 * (a.a.a.a.a.a) the code was built against: ah is ZipFile. No caller closes it, so the
 * constructor reads the central directory, copies every entry into a t and closes the file.
 * A bad archive comes out as o.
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

	private final List<t> entries = new ArrayList<t>();
	private final Map<String, t> byName = new HashMap<String, t>();

	/** Names are read as UTF-8. */
	public ah(File file) throws IOException {
		this(file, StandardCharsets.UTF_8.name());
	}

	public ah(File file, String encoding) throws IOException {
		try (ZipFile zip = ZipFile.builder().setFile(file).setCharset(encoding).get()) {
			for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements(); ) {
				t entry = new t(e.nextElement());
				entries.add(entry);
				if (!byName.containsKey(entry.getName()))
					byName.put(entry.getName(), entry);
			}
		} catch (ZipException e) {
			throw new o(e);
		} catch (IOException e) {
			// A file that is not a zip archive: the library wraps its ZipException.
			if (e.getCause() instanceof ZipException)
				throw new o((ZipException) e.getCause());
			throw e;
		}
	}

	/** getEntries: every entry as a t. */
	public Enumeration<t> b() {
		return Collections.enumeration(entries);
	}

	/** getEntry: the entry of that name, or null. */
	public t a(String name) {
		return byName.get(name);
	}
}
