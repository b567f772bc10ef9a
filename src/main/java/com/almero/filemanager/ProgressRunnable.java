/*
 * Sends a code 0 message with the item index in arg1 to the owning panel's handler, and does
 * nothing if that handler is null.
 */
package com.almero.filemanager;

import android.os.Message;

 class ProgressRunnable
  implements Runnable
{
  private final int itemIndex;
  final FileListPanel owner;

  ProgressRunnable(FileListPanel helper, int index)
  {
    owner = helper;
    itemIndex = index;
  }

  public void run()
  {
    if (owner.handler != null)
    {
      Message message = owner.handler.obtainMessage();
      message.what = 0;
      message.arg1 = itemIndex;
      message.sendToTarget();
    }
  }
}
