/*
 * Thin layer over Apache Commons Compress, standing for the obfuscated zip library
 * (a.a.a.a.a.a) the code was built against: y is ZipArchiveOutputStream. write(byte[], int, int)
 * and close() are inherited.
 */
package a.a.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class y extends ZipArchiveOutputStream {

	public y(OutputStream out) {
		super(out);
	}

	/** setEncoding: the charset of the entry names written from now on. */
	public void a(String encoding) {
		setEncoding(encoding);
	}

	/** putArchiveEntry: starts a new entry. */
	public void a(t entry) throws IOException {
		putArchiveEntry(entry);
	}

	/** closeArchiveEntry: ends the current entry. */
	public void b() throws IOException {
		closeArchiveEntry();
	}
}
