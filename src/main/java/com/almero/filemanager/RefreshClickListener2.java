/*
 * Click handler that only calls the folder chooser's confirmSelection, whatever view was clicked.
 */
package com.almero.filemanager;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener
{
    final MultiFolderChooser owner;

    RefreshClickListener2(MultiFolderChooser folderChooser)
    {
        owner = folderChooser;
    }

    @Override
    public final void onClick(View view)
    {
        owner.confirmSelection();
    }
}
