/*
 * Counts the entries of a zip archive and reports the outcome to the screen through
 * storageListener. It first posts a waiting message. It then opens the first item of scanItems as
 * an archive, stores the entry count in cachedCount and the summed entry sizes in fileScanner, and
 * finally posts either a done message or a cancel message.
 */
package com.almero.filemanager;

import a.a.a.a.a.a.ah;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import com.almero.filemanager.search.engine.FileItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipException;

class ArchiveCountRunnable implements Runnable {

   final MainView mainView;


   ArchiveCountRunnable(MainView view) {
      this.mainView = view;
   }

   public void run() {
      this.mainView.storageListener.post(new WaitingMessageRunnable(this));
      boolean counted = false;

      try {
         // Only the first item of scanItems is opened, so that list must hold at least one item
         // when this runs.
         ah archive = new ah(((FileItem)this.mainView.scanItems.get(0)).getFile());
         int entryCount = 0;
         long totalSize = 0L;

         // Sum the sizes of all entries in the archive
         for(Enumeration entries = archive.getEntries(); entries.hasMoreElements(); ++entryCount) {
            totalSize += ((ZipArchiveEntry)entries.nextElement()).getSize();
         }

         this.mainView.cachedCount = entryCount;
         this.mainView.fileScanner.setTotal(totalSize);
         counted = true;
      } catch (ZipException e) {
         e.printStackTrace();
         this.mainView.storageListener.post(new ErrorMessageRunnable(this));
      } catch (IOException e) {
         e.printStackTrace();
      }

      if(counted) {
         this.mainView.storageListener.post(new DoneMessageRunnable(this));
      } else {
         this.mainView.storageListener.post(new CancelMessageRunnable(this));
      }
   }

}
