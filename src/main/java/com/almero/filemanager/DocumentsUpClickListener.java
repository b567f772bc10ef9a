/*
 * Click handler that hands off to documents.finishWithSelection; it holds no state.
 */
package com.almero.filemanager;

import android.view.View;

class DocumentsUpClickListener implements View.OnClickListener {
  
  final FileChooserDocuments documents;
  
  DocumentsUpClickListener(FileChooserDocuments documents) {
    this.documents = documents;
  }
  
  @Override
  public void onClick(View v) {
    documents.finishWithSelection();
  }
}
