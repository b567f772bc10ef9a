/*
 * Dialog choice handler that dismisses the dialog, passes the chosen index to updateViewMode and
 * saves the resulting view mode under picker_doc_view_option.
 */
package com.almero.filemanager;

import android.content.DialogInterface;

class DocumentsViewOptionListener implements DialogInterface.OnClickListener {

  final FileChooserDocuments documents;
  
  DocumentsViewOptionListener(FileChooserDocuments documents) {
    this.documents = documents;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    documents.updateViewMode(which);
    // The saved value is read back from getViewMode rather than taken from which. Only modes 0 and
    // 1 are stored, and any other mode leaves the preference as it was.
    if(documents.getViewMode() == 1) {
      documents.app.getAppSettings().setIntPreference("picker_doc_view_option", 1);
    } else if(documents.getViewMode() == 0) {
      documents.app.getAppSettings().setIntPreference("picker_doc_view_option", 0);
    }
  }
}
