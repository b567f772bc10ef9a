/*
 * Thin layer over Apache Commons Compress, standing for the obfuscated zip library
 * (a.a.a.a.a.a) the code was built against: u is ZipArchiveInputStream. read(byte[]) and close()
 * are inherited; the library's ZipException comes out as o.
 */
package a.a.a.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class u extends ZipArchiveInputStream {

	public u(InputStream in, String encoding, boolean useUnicodeExtraFields) {
		super(in, encoding, useUnicodeExtraFields);
	}

	/** The next entry, or null at the end of the archive. */
	public t a() throws IOException {
		try {
			ZipArchiveEntry entry = getNextEntry();
			return entry == null ? null : new t(entry);
		} catch (ZipException e) {
			throw new o(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		try {
			return super.read(buffer, offset, length);
		} catch (ZipException e) {
			throw new o(e);
		}
	}
}
