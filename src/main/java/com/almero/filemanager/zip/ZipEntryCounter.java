/*
 * Counts the folders and files below one dirEntries key by recursing through ZipBrowser's map; the
 * constructor does the counting and getCounts reads the result.
 */
package com.almero.filemanager.zip;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class ZipEntryCounter {
  private int fileCount, dirCount;
  final ZipBrowser browser;
  
  public ZipEntryCounter(ZipBrowser browser, String entryPath) {
    this.browser = browser;
    fileCount = dirCount = 0;
    countFrom(entryPath);
  }
  
  /**
   * Adds to the running totals, so another call counts on top of them; a child ending in the
   * separator counts as a folder and is descended into with the joined key, and the empty
   * placeholder is skipped. A null or unknown key adds nothing.
   */
  public void countFrom(String entryPath) {
    if (entryPath != null) {
      List listFromHash = (List)browser.dirEntries.get(entryPath);
      
      if(listFromHash != null) {
        for(Iterator it = listFromHash.iterator(); it.hasNext();){
          String strName = (String)it.next();
          
          if( strName != "" ){
            if((entryPath + strName).endsWith(File.separator)) {
              dirCount++;
              countFrom(entryPath + strName);
            } else {
              fileCount++;
            }
          }
        }
      }
    }
  }
  
  /**
   * Folders first, then files.
   */
  public int[] getCounts() {
    return new int[] { dirCount, fileCount };
  }
  
}
