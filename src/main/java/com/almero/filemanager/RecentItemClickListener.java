/*
 * Acts on a row tap only while heldOnRename is false. A virtual item toggles its folder, and a
 * real item opens through fileOpener only when RecentView.instanceState is 0.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

import com.almero.filemanager.search.engine.FileItem;

class RecentItemClickListener
  implements AdapterView.OnItemClickListener
{
  final RecentView recentView;

  RecentItemClickListener(RecentView view)
  {
    this.recentView = view;
  }

  public void onItemClick(AdapterView parent, View view, int index, long id)
  {
    FileItem item = (FileItem)recentView.fileItems.get(index);

    if (!recentView.heldOnRename)
    {
      if (!item.isVirtual())
      {
        if (RecentView.instanceState == 0) {
          recentView.fileOpener.openFile((FileItem)recentView.fileItems.get(index));
        }
      }
      else
        recentView.toggleFolder(index);
    }
  }
}
