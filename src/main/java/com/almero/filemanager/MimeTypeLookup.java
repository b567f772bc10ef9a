/*
 * Maps a few file extensions to MIME types through a static table filled once when the class
 * loads.
 */
package com.almero.filemanager;

import java.util.HashMap;

public class MimeTypeLookup {

    public static HashMap mimeTypes = new HashMap();

    static {
        // Extra MIME types keyed by file extension
        mimeTypes.put("imy", "audio/e-melody");
        mimeTypes.put("aac", "audio/aac");
        mimeTypes.put("qcp", "audio/vnd.qcelp");
        mimeTypes.put("awb", "audio/awb");
    }

    /**
     * Looks the extension up exactly as given, so "AAC" or ".aac" returns null, as does any
     * unlisted extension.
     */
    public static String getMimeType(String extension) {

        if (mimeTypes.containsKey(extension)) {
            return (String) mimeTypes.get(extension);
        }
        else {
            return null;
        }
    }
}
