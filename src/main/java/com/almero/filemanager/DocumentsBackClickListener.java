/*
 * Click handler that clears the current document selection through the shared FileChooserDocuments
 * instance. It keeps no state of its own.
 */
package com.almero.filemanager;

import android.view.View;

class DocumentsBackClickListener implements View.OnClickListener {

  final FileChooserDocuments documents;
  
  DocumentsBackClickListener(FileChooserDocuments documents) {
    this.documents = documents;
  }

  @Override
  public void onClick(View v) {
    documents.clearSelection();
  }
}
