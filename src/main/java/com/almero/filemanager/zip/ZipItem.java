/*
 * Holds one listed child of a ZIP folder: its raw name, where a trailing separator marks a folder,
 * its full browse path and the matching archive entry, which may be null. The extension is derived
 * once from the name, and time and size fall back to 0 when there is no entry.
 */
package com.almero.filemanager.zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import java.io.File;

public class ZipItem {
  private String name;
  private String path;
  private ZipArchiveEntry entry;
  private String extension;

  public ZipItem(String name) {
    this.name = name;
    this.entry = null;
    // name must be assigned first, since isDirectory reads it; "c.txt" gives "txt", "README" and
    // any folder give "".
    this.extension = getFilenameExtension(name);
  }

  private String getFilenameExtension(String in_name) {
	  int lastDotPos = in_name.lastIndexOf(".");
  
	  return (isDirectory() || lastDotPos == -1? "" : in_name.substring( lastDotPos +1, in_name.length() ));
  }
  
  public String getName() {
	  // Strips a folder's trailing separator, so "b/" reads as "b".
	  return ((name.endsWith(File.separator))? name.substring(0,name.lastIndexOf(File.separator)) : name);
  }

  public ZipArchiveEntry getZipEntry() {
    return entry;
  }

  public void setZipEntry(ZipArchiveEntry ze) {
	entry = ze;
  }
  
  public boolean isDirectory() {
    return (name.endsWith(File.separator) ? true : false);
  }
  
  public String getPath() {
    return path;
  }
  
  public void setPath(String path) {
    this.path = path;
  }

  public String getExtension() {
    return extension;
  }

  public Long getTime(){
	return entry != null ? entry.getTime() : 0;
  }
  
  public Long getSize() {
	return entry != null ? entry.getSize() : 0;
  }
}
