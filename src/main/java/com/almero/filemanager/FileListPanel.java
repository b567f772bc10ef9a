/*
 * Background thread that either packs a list of file items into a zip archive or unpacks a zip
 * archive into a folder, posting progress and results to an Android Handler. run() picks the work
 * by mode, resets the counters, and at the end posts a result code that reuses the mode field.
 * Compression walks each item depth-first with a stack and names entries relative to a root
 * folder. Extraction reads entries in order, rejects any that would land outside the target
 * folder, and writes each file. cancel() and detachHandler() may be called from another thread:
 * the loops stop on the cancelled flag, and each post is skipped once the handler is null.
 */
package com.almero.filemanager;

import android.os.Handler;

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

import java.util.zip.ZipException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class FileListPanel extends Thread {
   /**
    * Items to compress; set only by the list constructor, which also takes the first item's file
    * as sourceDir.
    */
   private List items = null;
   File targetDir = null;
   /**
    * Archive read by the extraction branch of run.
    */
   private File sourceDir = null;
   private Global global;
   /**
    * After run, this field also carries the posted result code: 0 or 1 on completion, 2 for a
    * cancelled compression, 3 for a cancelled extraction, and 4 for an error or a missing item.
    */
   private int mode;   // 0:compress, 1:extract
   Handler handler;
   /**
    * Volatile so that a cancel() from another thread is seen by the copy loops, which test it
    * before each read and each entry.
    */
   private volatile boolean cancelled = false;
   
   public FileListPanel(Global global, List items, File targetDir, Handler handler, int mode) {
      this.items = items;
      this.targetDir = targetDir;
      this.handler = handler;
      this.mode = mode;
      this.global = global;
      // The list must be non-empty; get(0) throws otherwise.
      this.sourceDir = ((FileItem)items.get(0)).getFile();
   }      
   
   public FileListPanel(Global global, File sourceDir, File targetDir, Handler handler, int mode) {
      this.targetDir = targetDir;
      this.handler = handler;
      this.mode = mode;
      this.global = global;
      this.sourceDir = sourceDir;
   } 
    
   /**
    * Counts entries reported through postEntry; reset at the start of run.
    */
   int fileCount = 0;
   /**
    * Progress total in bytes. Compress mode computes it in run; otherwise it holds whatever
    * setTotal supplied.
    */
   long totalSize = 0;
   
   /**
    * Writes one source file or folder into the open zip stream and returns 0 when done or 1 when
    * cancelled. With includeParent set, the folder's own name leads every entry; without it only
    * the children are queued, so entry names start below the folder.
    */
   private int writeEntries(File sourceFile, ZipArchiveOutputStream zipOut, String encoding, boolean includeParent) throws IOException {      
      if (cancelled) return 1;
      zipOut.setEncoding(encoding);
      
      byte[] buffer = new byte[8192];
      
      FileInputStream fis = null;
      Stack pathStack = new Stack();       // data structure For DFS
      
      // entry names are built relative to this folder
      File rootFile = sourceFile;
      int count = 0;
      
      // For a folder with includeParent, the root becomes its parent, so /sdcard/Docs yields
      // "Docs/" and "Docs/a.txt". A single file also takes its parent as root, so it is stored
      // under its bare name.
      if(sourceFile.isDirectory() == true) {
         if (includeParent) {
            pathStack.push(sourceFile);
            rootFile = sourceFile.getParentFile();
         } else {
            File[] files = sourceFile.listFiles();
            if (files != null) {
               for (int i = 0; i < files.length && !cancelled; ++i) {
                  pathStack.push(files[i]);
               }
            }
         }
      } else {
         pathStack.push(sourceFile);
         rootFile = sourceFile.getParentFile();
      }
      
      // Depth-first walk: subfolders are pushed on top and popped next. Files are inserted at the
      // bottom of the stack, so they are written after everything already queued.
      while (!cancelled && !pathStack.isEmpty()) {
         File     child = (File)pathStack.pop();
         String   zentry = relativePath(rootFile, child);         
         
         if(child.isDirectory() == true) {
            log("dir  : " + zentry);
            
            File[] entries = child.listFiles();
            if (entries != null) {
               for (int i = 0; i < entries.length; ++i) {
                  if(entries[i].isDirectory() == true) {
                     pathStack.push( entries[i] );
                  } else {
                     pathStack.add(0, entries[i] );
                  }
               }
            }
            
            // Folder entries get a trailing slash from relativePath and carry no data.
            ZipArchiveEntry zipEntry = new ZipArchiveEntry(zentry);
            zipOut.putArchiveEntry(zipEntry);
         } else {
            // Only files are counted here; extraction counts folders as well.
            fileCount++;
            postEntry(zentry, fileCount);
            log("file : " + zentry);
  
            ZipArchiveEntry zipEntry = new ZipArchiveEntry(zentry);
            zipOut.putArchiveEntry(zipEntry);            
            
            fis = new FileInputStream(child);
            // The input stream is closed even if a read or a zip write throws.
            try {
            while (!cancelled) {
               int length = fis.read(buffer, 0, buffer.length);
               
               if (length < 0) {
                  break;
               }
               
               zipOut.write(buffer, 0, length);
               // bytesCopied accumulates across all files of the run. Progress is posted on the
               // first read and on every third read after that, with count local to this call.
               bytesCopied += length;
               if (count % 3 == 0) {
                  postBytes(bytesCopied);
               }
               ++count;
            }
            } finally {
               fis.close();
            }
         }
         // Each entry, folder or file, is closed before the next one is opened; a cancel in the
         // middle of a file still closes its partial entry.
         zipOut.closeArchiveEntry();
      }
      
      return cancelled ? 1 : 0;
   }
   
   /**
    * Opens the archive file, extracts it, and closes the stream whether or not extraction
    * succeeds.
    */
   private int extractArchive(File archive, File dest, String encoding) throws IOException {
      InputStream is = new FileInputStream(archive);
      try {
         return extractStream(is, dest, encoding);
      } finally {
         is.close();
      }
   }
      
    /**
     * Reads zip entries in order into dest, creating dest if needed, and returns 0 when done or 1
     * when cancelled. A folder that cannot be created, or an entry outside dest, throws
     * IOException after the zip stream is closed.
     */
    private int extractStream(InputStream is, File dest, String encoding) throws IOException {
      if (cancelled) return 1;      
         
      byte[] buffer = new byte[8192];
      
      int count = 0;
      
      ZipArchiveInputStream zIn = new ZipArchiveInputStream(is, encoding, false);
      
      if (!dest.exists() && !dest.mkdirs()) {
         zIn.close();
         throw new IOException("Unable to create folder" + dest);
      }
      
      try {
      
      while (!cancelled) {         
         ZipArchiveEntry entry = zIn.getNextEntry();
         if (entry  == null) {
            break;
         }
         
         String name = entry.getName();
         File destFile = new File(dest, name);
         // Canonical-path check: an entry named "../x" under /data/out resolves to /data/x and
         // aborts the whole extraction.
         if (!isWithin(dest, destFile)) {
            zIn.close();
            throw new IOException("Entry is outside of the target folder: " + name);
         }
  
         // Folders are counted and reported as well as files.
         fileCount++;
         postEntry(name, fileCount);
          
         if (entry.isDirectory()) {
            destFile.mkdirs();
     
            log("dir  : " + name);
            continue;
         }
         
         // Parent folders are made for nested names even when no folder entry came before them.
         if (name.indexOf(File.separator) != -1) {
            File folder = destFile.getParentFile();
            if (!folder.exists() && !folder.mkdirs()) {
               zIn.close();
               throw new IOException("Unable to create folder" + destFile);
            }
         }
         
         // Create the new file
         if( destFile.createNewFile() == false) {
            // createNewFile returns false when the path already exists, so the old file is deleted
            // through the search engine and created again.
            log("createNewFile is faild : " + name);
            global.getSearchEngine().deleteFile(destFile.getAbsolutePath());
            destFile.createNewFile();
         }
         
         // If the path still is not a regular file, for example a folder of that name, this entry
         // is skipped.
         if( destFile.isFile() == false) {
            log("isFile is failed : " + name);
            continue;
         }
         
         BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
         try {
         
         // Same progress rule as compression: a post on the first read and on every third read
         // after that.
         while(!cancelled) {
            int length = zIn.read(buffer);
             
            if (length < 0) {
               break;
            }
            
            os.write(buffer, 0, length);
            bytesCopied += length;
            if (count % 3 == 0)
               postBytes(bytesCopied);               
            
            ++count;
         }
         
         } finally {
            os.close();
         }
         log("file : " + name);
         
         // A MediaScanner is created for each written file path.
         new MediaScanner(global, destFile.getAbsolutePath(), false);
      }
      } finally {
         zIn.close();
      }
      
      return cancelled ? 1 : 0;
    }
    
    /**
     * Creates or overwrites target and writes each readable item into it. Returns 0, returns 1
     * when writeEntries was cancelled, or returns 2 when an item no longer exists. Unreadable
     * items are passed over and leave the status unchanged.
     */
    private int compressItems(List items, File target, String encoding, boolean includeParent) throws IOException {
       if (!target.exists()) {
          target.createNewFile();
       }
       
       FileOutputStream fos = new FileOutputStream(target);
       ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(fos);
       int status = 0;
       try {
       
       Iterator iter = items.iterator();
       
       while (iter.hasNext()) {
          FileItem item = (FileItem)iter.next();
          
          if(item.exists() == false) {
             status = 2;
             
             break;
          }
          
          if( item.canRead() == true) {
              status = writeEntries(item.getFile(), zipOut, encoding, includeParent);
              if (status != 0) {
                 // Unsuccess
                 break;
              }
          }
          
          // Once the handler has been detached, the loop ends after the current item.
          if (handler == null) {
             break;
          }
       }
        
       } finally {
          // The zip stream is closed first so the archive is finished, and the file stream is
          // closed even if that close fails.
          try {
             zipOut.close();
          } finally {
             fos.close();
          }
       }
       return status;
    }
    
    /**
     * Sums sizes for progress. Folders are sized through the search engine's getFolderSize and
     * plain files by length; a path that is neither, such as a missing one, adds nothing.
     */
    private long computeSize(List items) {   
       long total = 0;
       FileItem item;
       Iterator iter = items.iterator();
       
       while (iter.hasNext()) {
          item = (FileItem)iter.next();
          
          if( item.isDirectory()) {
              total += global.getSearchEngine().getFolderSize(item.getFile().getAbsolutePath());
          } else {
              File file = item.getFile();
              if (file.isFile())
                  total += item.getFile().length();
          }
       }
       
       return total;
    }    
    
   /**
    * Compares canonical paths, so ".." and links are resolved. The separator-terminated prefix
    * keeps /data/outer from matching the base /data/out.
    */
   private static boolean isWithin(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.equals(basePath) || filePath.startsWith(prefix);
   }
    
   /**
    * Cuts the parent's absolute path off the front of the target's and switches separators to '/'.
    * It then drops a leading slash and adds a trailing one for folders, so parent /sdcard with
    * folder /sdcard/Docs gives "Docs/".
    */
   private String relativePath(File parent, File target) {
      String absParent = parent.getAbsolutePath();
      String absTarget = target.getAbsolutePath();
      
      String ret = absTarget.substring(absParent.length()).replace(File.separatorChar, '/');
      
      if (ret.startsWith("/"))
         ret = ret.substring(1);
      
      if (target.isDirectory() && !ret.endsWith("/")) {
         return ret + "/";
      }
      
      return ret;
   }
    
    private void postStage(int stage) {
       // Each post method reads handler once into a local, so a detach between the null check and
       // the post cannot lead to a call on null.
       Handler h = handler;
       if (h != null) {
          h.post(new ProgressRunnable(this, stage));
       }
    }
    
   /**
    * When true, log prints every entry to standard output.
    */
   private static boolean debugEnabled = true;
      
   private static void log(String s) {
      if (debugEnabled)
         System.out.println(s);
   }  
   
   /**
    * Bytes written so far in this run; reset in run and reported through postBytes.
    */
   private long bytesCopied;
   
   private void postEntry(String entry, int count) {
      Handler h = handler;
      if (h != null) {
         h.post(new ItemNameNotifier(this, entry, count));
      }
   }
   
   private void postResult(int status) {
      Handler h = handler;
      if (h != null) {
         h.post(new ItemResultNotifier(this, status));
      }
   }
   
   private void postBytes(long bytes) {
      Handler h = handler;
      if (h != null) {
         h.post(new ProgressPercentNotifier(this, bytes));
      }
   }
   
   private void postError() {
      Handler h = handler;
      if (h != null) {
         h.post(new ErrorNotifier(this, mode));
      }
   }
   
   /**
    * After this, every post is dropped and compressItems stops after its current item.
    */
   public void detachHandler() {
      handler = null;
   }
   
   /**
    * Sets the progress total; compress mode overwrites it with computeSize when run starts.
    */
   public void setTotal(long totalSize) {
      this.totalSize = totalSize;
   }
   
   /**
    * The loops test the flag between reads and between entries, so work stops at the next test; a
    * partly written file or archive is left as it is.
    */
   public void cancel() {
      cancelled = true;
   }
   
    /**
     * Resets the counters, runs the work for mode, maps the outcome onto mode, and posts it.
     */
    @Override
    public void run() {
       int status = 0;
       fileCount = 0;
       bytesCopied = 0;
       
       switch (mode) {
       case 0:   // compress
          totalSize = computeSize(items);   
          try {
             // Both directions use the EUC-KR charset for entry names.
             status = compressItems(items, targetDir, "EUC-KR", true);
             if (cancelled || status == 1)
                mode = 2;
             else if( status == 2)
                mode = 4;
          } catch (IOException e) {      
             e.printStackTrace();
             postError();                       
             mode = 4;
             break;
          }
          break;
          
       case 1:   // extraction
          postStage(mode);
             try {
                status = extractArchive(sourceDir, targetDir, "EUC-KR");
                if (cancelled || status == 1)
                   mode = 3;
             } catch (ZipException e) {        
                // ZipException is an IOException subtype caught first. It posts
                // HandlerNotifyRunnable instead of the generic error, and with no handler run
                // returns without posting a result.
                e.printStackTrace();
                Handler h = handler;
                if (h != null) {                      
                   h.post(new HandlerNotifyRunnable(this));
                   mode = 4;
                }
                else
                   return;
             } catch (IOException e) {
                e.printStackTrace();
                postError();                
                mode = 4;
                break;
             }
       break;
      }
      
      // With no failure and no cancel, the posted code stays 0 for compression or 1 for
      // extraction.
      postResult(mode);
   }
}
