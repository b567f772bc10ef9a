/*
 * Touch handler that consumes every touch event on its view by always returning true, so the
 * view's own touch handling never receives them.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;

class DocumentsTouchListener implements View.OnTouchListener {

  final FileChooserDocuments documents;
  
  DocumentsTouchListener(FileChooserDocuments documents) {
    this.documents = documents;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent motion) {
    return true;
  }
}
