/*
 * Callback that receives an integer code, a file and a flag for whether the job succeeded.
 */
package com.almero.filemanager;

import java.io.File;

public abstract interface ArchiveResultListener
{
  public abstract void onResult(int paramInt, File paramFile, boolean paramBoolean);
}
