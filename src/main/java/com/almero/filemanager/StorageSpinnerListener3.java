/*
 * Loads the storage picked in the root spinner, then returns the spinner to a 'dummy' resting
 * entry. A real pick clears selectedItems and checkedStates, starts loader mode 0, 1 or 2 for
 * internal, microSD or OTG storage, and updates the path display. rootDirNames is then padded with
 * placeholders and the last one, 'dummy', is selected.
 */
package com.almero.filemanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * Change storage item display.
 * */
class StorageSpinnerListener3 implements AdapterView.OnItemSelectedListener {
    final MultiFileChooser chooser;

    StorageSpinnerListener3(MultiFileChooser filechooser) {
        chooser = filechooser;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Selecting the resting 'dummy' entry triggers this listener again, and that call is
        // ignored here.
        if (!chooser.rootDirSpinner.getSelectedItem().equals("dummy")) {
            // Switching storage drops all selection state before the new load starts.
            chooser.selectedItems.clear();
            chooser.checkedStates.clear();
            // Names are matched against the same strings StorageListClickListener adds. OTG also
            // requires storage 0 to be enabled, and an unmatched name starts no load.
            if(chooser.rootDirSpinner.getSelectedItem().equals(chooser.getString(R.string.internal_memory))){
                chooser.startLoader(0, null);
                chooser.updatePathDisplay();
            } else if(chooser.rootDirSpinner.getSelectedItem().equals(chooser.getString(R.string.microsd))){
                chooser.startLoader(1, null);
                chooser.updatePathDisplay();
            } else if (chooser.rootDirSpinner.getSelectedItem().equals(chooser.getString(R.string.otg_storage)) &&
                    Global.isStorageEnabled(0)){
                chooser.startLoader(2, null);
                chooser.updatePathDisplay();
            }
        
           // Pads rootDirNames to four entries ending in 'dummy'. For example, with 2 real names
           // it appends 'dummy0' and 'dummy'. With 4 or more entries nothing is appended.
           if(chooser.rootDirNames.size() == 1){ 
               chooser.rootDirNames.add("dummy1"); 
               chooser.rootDirNames.add("dummy0");              
               chooser.rootDirNames.add("dummy"); 
           }else if(chooser.rootDirNames.size() == 2){ 
               chooser.rootDirNames.add("dummy0"); 
               chooser.rootDirNames.add("dummy"); 
           }else if(chooser.rootDirNames.size() == 3){ 
               chooser.rootDirNames.add("dummy"); 
           }
            
           chooser.rootDirAdapter.notifyDataSetChanged(); 
           // Resets the spinner to its resting 'dummy' entry; the callback this triggers is
           // ignored by the check above.
           chooser.rootDirSpinner.setSelection(chooser.rootDirNames.indexOf("dummy"));
        } 
    }
    
    /** {@inheritDoc} */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing.
    }

}
