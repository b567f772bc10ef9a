/*
 * Handles progress messages by code. Each listed code first dismisses and clears
 * owner.progressDialog if it is present. Code 3 then opens the same-filename dialog, code 4 starts
 * owner.pendingTask if one is set, and code 2 shows a lost-zipfile toast. Codes 0 and 1 only close
 * the dialog, and unlisted codes do nothing.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ProgressMessageHandler extends Handler
{
  final ContentManageHelper owner;

  ProgressMessageHandler(ContentManageHelper helper)
  {
    owner = helper;
  }

  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
      if (owner.progressDialog != null)
      {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }
      break;
    case 3:
      if (owner.progressDialog != null)
      {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }

      owner.showSameFilenameDialog();
      break;
    case 4:
      if (owner.progressDialog != null)
      {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }

      if (owner.pendingTask != null)
        owner.pendingTask.execute( new Void[0] );
      break;
    case 2:
      if (owner.progressDialog != null)
      {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }

      Toast.makeText(owner.activity, R.string.lost_zipfile, Toast.LENGTH_SHORT).show();
      break;
    case 1:
      if (owner.progressDialog != null)
      {
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
      }
      break;
    }
  }
}
