package com.almero.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The media mount receiver of the choosers, registered in onResume for the MEDIA_* actions. Each
 * broadcast runs the same check the chooser runs in onResume; only the field for the chooser it
 * was built for is set.
 */
class MediaStateReceiver extends BroadcastReceiver {

  final FileChooser chooser;
  final FileChooserDocuments documents;
  final MultiFileChooser multiFileChooser;
  final MultiFolderChooser folderChooser;

  MediaStateReceiver(FileChooser chooser) {
    this(chooser, null, null, null);
  }

  MediaStateReceiver(FileChooserDocuments documents) {
    this(null, documents, null, null);
  }

  MediaStateReceiver(MultiFileChooser multiFileChooser) {
    this(null, null, multiFileChooser, null);
  }

  MediaStateReceiver(MultiFolderChooser folderChooser) {
    this(null, null, null, folderChooser);
  }

  private MediaStateReceiver(FileChooser chooser, FileChooserDocuments documents,
      MultiFileChooser multiFileChooser, MultiFolderChooser folderChooser) {
    super();
    this.chooser = chooser;
    this.documents = documents;
    this.multiFileChooser = multiFileChooser;
    this.folderChooser = folderChooser;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (chooser != null) {
      chooser.selectStorageSpinner();
    } else if (documents != null) {
      documents.refresh();
    } else if (multiFileChooser != null) {
      multiFileChooser.refreshStorageSelection();
    } else if (folderChooser != null) {
      folderChooser.resetSelectionIfUnmounted();
    }
  }
}
