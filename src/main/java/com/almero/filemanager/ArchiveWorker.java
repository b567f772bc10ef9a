/*
 * Builds a zip archive from a list of file items, or unpacks one zip into a folder, and reports
 * entry names, counts and byte-based percentages to an optional progress listener. zip() sums the
 * item sizes first. compressItems then hands each item to writeTree, which walks folders with an
 * explicit stack and writes into one ZipArchiveOutputStream. unzip() reads the first item's file,
 * and extractStream writes each entry under the target folder, skipping any entry whose canonical
 * path falls outside that folder. The cancelled flag, the entry counter and the written byte count
 * are shared by all these steps, and cancel() only sets the flag, which the copy loops check
 * between buffer reads.
 */
package com.almero.filemanager;

import java.util.zip.ZipException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.MediaScanner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ArchiveWorker {
    /**
     * When true, log() prints every folder, file and skipped entry to standard output.
     */
    private static boolean debugLog = true;

    private Global global;
    private File source;
    private File target;
    /**
     * Status returned by zip() and unzip(). It keeps the caller's initial value unless
     * cancellation or an exception replaces it with 2, 3, 4 or 5.
     */
    private int result;
    /**
     * Holds FileItem objects. The constructor reads the first one's file as the archive to unpack,
     * so the list must hold at least one item.
     */
    private List items;
    private ZipProgressListener listener;
    /**
     * Set by cancel(). Each copy loop checks it before every buffer read, so a cancel can leave
     * the current entry or output file partly written.
     */
    private boolean cancelled;
    /**
     * Counts files added while zipping, or entries accepted while unpacking, and is passed to the
     * listener as the done count.
     */
    private int entryCount;
    /**
     * Denominator for percentages. zip() fills it from computeTotalSize, while unzip() uses
     * whatever setTotalSize stored before the call.
     */
    private long totalSize;
    /**
     * Running total of bytes copied into or out of the archive, shared by both directions and fed
     * to reportProgress.
     */
    private long bytesWritten;

    /**
     * target is the zip file to create for zip(), or the destination folder for unzip(). The
     * archive to unpack is taken from the first item.
     */
    public ArchiveWorker(Global global, List items, File target, int result, ZipProgressListener listener)
    {
        cancelled = false;
        entryCount = 0;
        totalSize = 0L;

        this.items = items;
        this.target = target;
        this.result = result;
        this.global = global;
        source = ((FileItem)items.get(0)).getFile();
        this.listener = listener;
    }

    /**
     * Adds one file or folder tree to the open zip stream and returns 1 if cancelled, else 0. With
     * includeRoot, zipping /sd/docs gives the entries docs/ and docs/a.txt; without it only the
     * children are added, as a.txt. A single file is stored under its bare name.
     */
    private int writeTree(File source, ZipArchiveOutputStream tos, String codeName, boolean includeRoot) throws IOException {
        if (cancelled)
            return 1;

        // The charset for entry names is set before any entry is put.
        tos.setEncoding(codeName);
        byte[] buffer = new byte[8192];
        // Holds the files still to be written; popping the top gives the next entry.
        Stack stack = new Stack();
        File base;
        int step;
        if (source.isDirectory()) {
            if (includeRoot) {
                // Using the parent as the base keeps the folder's own name at the front of every
                // relative path.
                base = source.getParentFile();
                stack.push(source);
            } else {
                base = source;
                File[] children = base.listFiles();
                if (children != null) {
                    for (int i = 0;i < children.length && !cancelled; i++)
                        stack.push(children[i]);
                }
            }

        } else {
            base = source.getParentFile();
            stack.push(source);
        }
        step = 0;
        // The loop ends when the stack is empty or a cancel is seen. Each folder popped here
        // pushes its children before its own entry is written.
        while (!stack.isEmpty() && !cancelled){
            File entry = (File)stack.pop();
            String rel = relativePath(base, entry);
            if (entry.isDirectory()) {
                log("dir  : " + rel);
                // subfolders go on top of the stack, files to the bottom
                File[] children = entry.listFiles();
                if (children != null) {
                    for (int i = 0;i < children.length; i++) {
                        // Files are inserted at index 0, beneath every pending folder, so folders
                        // reached from here are all visited before those files are popped.
                        if (children[i].isDirectory())
                            stack.push(children[i]);
                        else
                            stack.add(0, children[i]);
                    }
                }
                // The folder entry name ends in '/' because relativePath appends it. The entry
                // holds no data and is closed by the shared closeArchiveEntry below.
                tos.putArchiveEntry(new ZipArchiveEntry(rel));
            } else {
                // Only files count toward entryCount, so the listener's done count excludes
                // folders.
                entryCount++;
                reportEntry(rel, entryCount);
                log("file : " + rel);
                tos.putArchiveEntry(new ZipArchiveEntry(rel));

                FileInputStream fis = new FileInputStream(entry);
                int read;
                try {
                do {
                    if (cancelled)
                        break;
                    read = fis.read(buffer, 0, buffer.length);
                    if (read < 0)
                        break;
                    tos.write(buffer, 0, read);
                    bytesWritten += read;
                    // step starts at 0 once per writeTree call, so progress is reported on reads
                    // 0, 3, 6 and so on across all files in this tree. With 8192-byte buffers that
                    // is about one report per 24 KiB.
                    if (step % 3 == 0)
                    reportProgress(bytesWritten);
                    step++;
                } while (true);
                } finally {
                // Closing in finally releases the source file even if writing to the zip throws.
                fis.close();
                }
            }
            // Runs for folders and files alike. After a cancel in mid-file, the entry is closed
            // with whatever was written so far.
            tos.closeArchiveEntry();
        }
        return cancelled ? 1 : 0;
    }

    /**
     * The raw file stream is closed in finally, so it is closed even when extraction throws.
     */
    private int extractArchive(File archive, File destDir, String codeName) throws IOException {
        InputStream is = new FileInputStream(archive);
        try {
            return extractStream(is, destDir, codeName);
        } finally {
            is.close();
        }
    }


    /**
     * Unpacks every entry of the zip stream under outputDir and returns 1 if cancelled, else 0.
     * Entry names are decoded with codeName.
     */
    private int extractStream(InputStream is, File outputDir, String codeName) throws IOException
    {
        if (cancelled)
        {
            return 1;
        }

        byte[] buffer = new byte[8192];
        // The false argument turns off the library's Unicode extra-field name handling, so names
        // come only from codeName.
        ZipArchiveInputStream zipEntryInputStream = new ZipArchiveInputStream(is, codeName, false);

        // The destination folder is created up front. If that fails, the zip stream is closed
        // before the IOException is thrown.
        if(!outputDir.exists() && !outputDir.mkdirs()) {
            zipEntryInputStream.close();  
            throw new IOException("Unable to create folder" + outputDir);
        }
        
        // A single counter for the whole archive, so progress fires on every third buffer read
        // across all entries.
        int step = 0;
        ZipArchiveEntry entry = null;
        do {
            if (cancelled)
                break;

            if ((entry = zipEntryInputStream.getNextEntry()) == null)
                break;

            String entryName = entry.getName();
            File entryFile = new File(outputDir, entryName);
            // Both paths are resolved canonically. An entry such as ../x.txt lands outside
            // outputDir and is skipped without being counted or reported.
            if (!isWithin(outputDir, entryFile)) {
                log("entry outside of folder : " + entryName);
                continue;
            }
            entryCount++;
            reportEntry(entryName, entryCount);

            if (entry.isDirectory()) {
                entryFile.mkdirs();
                log("dir  : " + entryName);
            } else {
                // Parent folders are created only when the name contains the platform separator.
                // On Android this is '/', which is the separator zip names use.
                if (entryName.indexOf(File.separator) != -1) {
                    File parent = entryFile.getParentFile();
                    if(!parent.exists() && !parent.mkdirs()) {
                        zipEntryInputStream.close();    
                        throw new IOException("Unable to create folder" + entryFile);
                    }  
                }                
                // If createNewFile returns false, the path is deleted through the search engine
                // and created again. The second result goes unchecked, and the isFile test below
                // decides whether to write.
                if(!entryFile.createNewFile()) {
                    log("createNewFile is faild : " + entryName);
                    global.getSearchEngine().deleteFile(entryFile.getAbsolutePath());
                    entryFile.createNewFile();
                }
                
                // An entry whose path is not a regular file at this point, for example one blocked
                // by a folder of the same name, is skipped.
                if(!entryFile.isFile()) {
                    log("isFile is failed : " + entryName);
                    continue;
                }
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(entryFile));
                
                try
                {
                    do
                    {
                        if(cancelled)
                            break;

                        int nRead = zipEntryInputStream.read(buffer);
                        if(nRead < 0)
                            break;

                        fos.write(buffer, 0, nRead);
                        // Counts uncompressed bytes, so percentages are measured against the value
                        // given to setTotalSize.
                        bytesWritten += nRead;

                        if(step % 3 == 0)
                        reportProgress(bytesWritten);
                        step ++;

                    } while(true);
                }
                catch (IOException e) {
                    // drop the partly written file
                    if(entryFile != null && entryFile.isFile()) {
                        entryFile.delete();
                    }    
                    fos.close();
                    throw e;
                }
                fos.close();
                
                log("file : " + entryName);
                // The new MediaScanner gets the written file's absolute path and is not kept.
                new MediaScanner(global, entryFile.getAbsolutePath(), false);
            }
        } while(true);

        zipEntryInputStream.close();
        return cancelled ? 1 : 0;
    }

    /**
     * Writes every readable item into one zip at outputFile and returns writeTree's last result: 0
     * when all items finished, 1 as soon as one was cancelled. On an IOException both streams are
     * closed, the partial zip is deleted, and the exception is rethrown.
     */
    private int compressItems(List items, File outputFile, String codeName, boolean includeRoot) throws IOException 
    {        
        if(!outputFile.exists())
            outputFile.createNewFile();

        FileOutputStream cos = new FileOutputStream(outputFile);
        ZipArchiveOutputStream tos = new ZipArchiveOutputStream(cos);        
        Iterator iterator = items.iterator();
        FileItem item;
        int ret = 0;
        try {
        // The do/while loops over the items: continue moves to the next item. The streams are
        // closed and the method returns only when the items run out or writeTree returns nonzero.
        do {
            if (iterator.hasNext()) {
                item = (FileItem)iterator.next();
                // Unreadable items are skipped silently and add no entries.
                if (!item.canRead())
                    continue;
                ret = writeTree(item.getFile(), tos, codeName, includeRoot);
                if (ret == 0)
                    continue;
            }
            tos.close();
            cos.close();
            return ret;
        } while (true);
        } catch (IOException e) {
            try {
                tos.close();
            } catch (IOException ignored) {
            }
            cos.close();
            outputFile.delete();
            throw e;
        }
    }

    /**
     * Adds folder sizes from the search engine and file lengths from disk. An item that is neither
     * a folder nor an existing file adds 0, so an empty list gives 0.
     */
    private long computeTotalSize(List items) {
        long size = 0L;
        FileItem item ;
        for(Iterator iterator = items.iterator(); iterator.hasNext();) {
            item = (FileItem)iterator.next();
            if(item.isDirectory()) {
                size += global.getSearchEngine().getFolderSize(item.getFile().getAbsolutePath());
            } else
            if(item.getFile().isFile())
                size += item.getFile().length();
        }
        return size;
    }

    /**
     * Removes root's absolute path as a prefix, switches to '/' separators, and ends folders with
     * '/'. For root /sd, the file /sd/docs/a.txt gives docs/a.txt and the folder /sd/docs gives
     * docs/. The method requires entry to lie under root.
     */
    private String relativePath(File root, File entry) {
        String rel = entry.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        if (rel.startsWith("/"))
            rel = rel.substring(1);
        if (entry.isDirectory() && !rel.endsWith("/"))
            rel = (new StringBuilder(String.valueOf(rel))).append("/").toString();
        return rel;
    }

    /**
     * True when file is dir itself or lies beneath it after canonical resolution. The appended
     * separator stops a base of /out/ab from matching /out/abc.
     */
    private static boolean isWithin(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private static void log(String s) {
        if(debugLog) {
            System.out.println(s);
        }        
    }

    private void reportEntry(String s, int i) {
        if(listener != null) {
            listener.setDoneCount(i);
            listener.setEntryName(s);
        }
    }

    private void reportProgress(long l) {
        if(listener != null) {
            // Percent is bytes times 100 divided by totalSize; for example, 24576 of 98304 bytes
            // gives 25. The multiplication is done in long before the cast.
            listener.setPercent((int)((l * 100L) / totalSize));
            listener.reportProgress();
        }
    }

    /**
     * Only sets the flag. Work stops at the next check in a copy loop, and zip() or unzip() then
     * returns its cancel code.
     */
    public void cancel() {
        cancelled = true;
    }

    public void setTotalSize(long l) {
        totalSize = l;
    }

    /**
     * Runs on the calling thread. It sizes the items and writes them with includeRoot true and
     * EUC-KR entry names. It returns 2 after a cancel, 4 after an IOException, and otherwise the
     * constructor's result.
     */
    public int zip() {
        totalSize = computeTotalSize(items);

        try {
            int ret = compressItems(items, target, "EUC-KR", true);
            if (cancelled || ret == 1)
                result = 2;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            result = 4;
        }
            
        return result;
    }

    /**
     * Unpacks the first item's file into target with EUC-KR names. It returns 3 after a cancel, 5
     * for a ZipException and 4 for any other IOException. ZipException is caught first because it
     * is an IOException subclass.
     */
    public int unzip() {
        try {
            int ret = extractArchive(source, target, "EUC-KR");
            if (cancelled || ret == 1)
                result = 3;
        } catch (ZipException zipexception) {
            zipexception.printStackTrace();
            result = 5;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            result = 4;
        }
        
        return result;
    }

}
