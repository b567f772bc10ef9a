/*
 * Callback that receives the FileItem the user selected.
 */
package com.almero.filemanager;

import com.almero.filemanager.search.engine.FileItem;

public abstract interface FileSelectListener
{
  public abstract void onFileSelected(FileItem paramFileItem);
}
