/*
 * Thin layer over Apache Commons Compress, standing for the obfuscated zip library
 * (a.a.a.a.a.a) the code was built against: o is the ZipException of the read path. u and ah
 * rethrow the library's ZipException as o, so a bad archive reaches the callers' catch (o).
 */
package a.a.a.a.a.a;

import java.util.zip.ZipException;

public class o extends ZipException {

	private static final long serialVersionUID = 1L;

	o(ZipException cause) {
		super(cause.getMessage());
		initCause(cause);
	}
}
