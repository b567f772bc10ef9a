/*
 * Thin layer over Apache Commons Compress, standing for the obfuscated zip library
 * (a.a.a.a.a.a) the code was built against: t is ZipArchiveEntry. getName, getSize, getTime and
 * isDirectory are inherited.
 */
package a.a.a.a.a.a;

import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class t extends ZipArchiveEntry {

	public t(String name) {
		super(name);
	}

	/** Copies an entry handed out by the library, which callers then cast to t. */
	t(ZipArchiveEntry entry) throws ZipException {
		super(entry);
	}
}
