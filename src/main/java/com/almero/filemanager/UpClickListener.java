/*
 * Click handler that only calls the folder chooser's selectAll, whatever view was clicked.
 */
package com.almero.filemanager;

import android.view.View;

class UpClickListener implements View.OnClickListener
{
    final MultiFolderChooser owner;

    UpClickListener(MultiFolderChooser folderChooser)
    {
        owner = folderChooser;
    }

    @Override
    public final void onClick(View view)
    {
        owner.selectAll();
    }
}
