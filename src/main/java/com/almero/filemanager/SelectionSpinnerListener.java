/*
 * Applies the select-all spinner's choice to the folder chooser's list. Select all checks every
 * row. Deselect all unchecks every row except those whose items report themselves selected. Both
 * rebuild selectedFiles, then a "dummy" entry is selected so the spinner rests on no real option
 * and picking the same option again fires.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;

class SelectionSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final MultiFolderChooser owner;

    SelectionSpinnerListener(MultiFolderChooser folderChooser)
    {
        owner = folderChooser;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Selecting "dummy", as this method does at its end, re-enters this listener and is
        // ignored here.
        if (!owner.selectAllSpinner.getSelectedItem().equals("dummy"))
        {
            if (owner.selectAllSpinner.getSelectedItem().equals(owner.getString(R.string.deselect_all)))
            {
                owner.selectedFiles.clear();
                for (int j = 0; j < owner.fileList.size(); j++)
                {
                    com.almero.filemanager.search.engine.FileItem fileitem = (com.almero.filemanager.search.engine.FileItem)owner.fileList.get(j);
                    // Items flagged as selected stay checked and selected after deselect all.
                    if (fileitem.isSelected())
                    {
                        owner.listView.setItemChecked(j, true);
                        owner.checkedStates.put(j, true);
                        owner.selectedFiles.add(fileitem);
                    } else
                    {
                        owner.listView.setItemChecked(j, false);
                        owner.checkedStates.put(j, false);
                    }
                }

            } else
                if (owner.selectAllSpinner.getSelectedItem().equals(owner.getString(R.string.select_all)))
                {
                    owner.selectedFiles.clear();
                    Iterator iterator = owner.fileList.iterator();
                    do
                    {
                        if (!iterator.hasNext())
                            break;
                        com.almero.filemanager.search.engine.FileItem fileitem1 = (com.almero.filemanager.search.engine.FileItem)iterator.next();
                        // The row position comes from indexOf, so an item equal to an earlier one
                        // maps to that earlier row.
                        int k = owner.fileList.indexOf(fileitem1);
                        owner.listView.setItemChecked(k, true);
                        owner.checkedStates.put(k, true);
                        if (owner.selectedFiles.indexOf(fileitem1) == -1)
                            owner.selectedFiles.add(fileitem1);
                    } while (true);
                }
            // A new "dummy" is appended on each choice, and indexOf selects the first one present.
            owner.selectAllItems.add("dummy");
            owner.selectAllSpinner.setSelection(owner.selectAllItems.indexOf("dummy"));
            // The title is refreshed once checkedStates and selectedFiles agree.
            owner.updateSelectionTitle();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
