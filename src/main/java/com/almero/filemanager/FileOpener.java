/*
 * Opens a local FileItem chosen in the list: readable folders are navigated inside the app, zip
 * files go to ZipFileView, webp files go through MediaScanOpener, and other files are launched
 * with a VIEW intent built from their MIME type. selectedItem holds the item being opened and is
 * read later by MediaScanOpener, so it must be set before that object is created. Activity
 * launches use request code 2 for zip and 4 otherwise, and set ignoreItemClick first.
 */
package com.almero.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileUtils;

class FileOpener {
   final MainView mainView;
   FileItem selectedItem;

   FileOpener(MainView paramMainView)
   {
      this.mainView = paramMainView;
   }

   void applyFilter(String paramString)
   {
        this.mainView.app.getSearchEngine().setCurrentPath(paramString, true);
   }

   void openFile(FileItem item) {
        String s;
        open:
        {
            this.selectedItem = item;
            // copyPaths is kept only while the clipboard holds a cut, so a pending move survives
            // opening an item.
            if(!this.mainView.clipboardIsCut)
                this.mainView.copyPaths.clear();
            if(this.selectedItem.isDirectory()) {
                if(!this.selectedItem.canRead())
                    Toast.makeText(this.mainView, R.string.cannot_read_folder, Toast.LENGTH_SHORT).show();
                else {
                    this.mainView.searchBar.setKeepSearchOpen(true);
                    this.mainView.optionsMenu.findItem(2).collapseActionView();
                    // Marks entering a folder from a collection view, when collection is non-zero.
                    if(this.mainView.collection != 0)
                        this.mainView.inCollectionFolder = true;
                    this.mainView.navigateTo(4, this.selectedItem);
                }
            }
            else if(!this.selectedItem.exists())
                Toast.makeText(this.mainView, R.string.no_exist_file, Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                // Default data URI; images may replace it below.
                Uri uri = Uri.fromFile(this.selectedItem.getFile());
                // Images are opened through their media store entry when one exists
                if(this.selectedItem.isImage()) {
                    uri = FileUtils.findMediaUri(this.mainView.app, this.selectedItem.getFile().getAbsolutePath());
                    if(uri == null)
                        uri = Uri.fromFile(this.selectedItem.getFile());
                }
                // Extensions compare case-insensitively, so WEBP and webp take the same path.
                if(!this.selectedItem.getExtension().equalsIgnoreCase("webp")) {
                    if(this.selectedItem.getExtension().equalsIgnoreCase("zip")) {
                        intent = new Intent(this.mainView, ZipFileView.class);
                        intent.putExtra("zip", this.selectedItem.getFile().getAbsolutePath());
                        this.mainView.ignoreItemClick = true;
                        this.mainView.startActivityForResult(intent, 2);
                    }
                    else if(this.selectedItem.getExtension().equalsIgnoreCase("psf") || selectedItem.getExtension().equalsIgnoreCase("dhf")) {
                        // psf and dhf skip the MIME lookup; if no app handles the intent,
                        // noFileToast shows.
                        intent.setAction("android.intent.action.VIEW");
                        intent.setDataAndTypeAndNormalize(uri, "");
                        try {
                            this.mainView.ignoreItemClick = true;
                            this.mainView.startActivityForResult(intent, 4);
                        }
                        catch(ActivityNotFoundException e) {
                            this.mainView.noFileToast.show();
                        }
                    }
                    else {
                        s = selectedItem.getMimeType();
                        // A file with no known MIME type shows noFileToast, and break open leaves
                        // the labelled block so nothing is launched.
                        if(s == null || s.length() == 0) {
                            mainView.noFileToast.show();
                            break open;
                        }
                        intent.setAction("android.intent.action.VIEW");
                        intent.setDataAndType(uri, s);

                        try {
                            // Outside storage mode the scroll position is saved and a refresh is
                            // flagged before leaving.
                            if(!mainView.mtpHost.isStorageMode()) {
                                mainView.saveFirstVisiblePosition();
                                mainView.needsRefresh = true;
                            }

                            mainView.ignoreItemClick = true;
                            mainView.startActivityForResult(intent, 4);
                        }
                        catch(ActivityNotFoundException e) {
                            // The part before the first slash decides: application/pdf gives
                            // application and text/plain matches directly, so both check whether a
                            // fixed viewer package is installed and offer a download only when it
                            // is missing; image/png shows noFileToast. When the package is
                            // installed nothing is shown.
                            if(!s.substring(0, s.indexOf("/")).equals("application") && !s.equals("text/plain")) {
                                mainView.noFileToast.show();
                            } else {
                                PackageManager pm = mainView.getApplicationContext().getPackageManager();
                                try {
                                    pm.getApplicationInfo("com.tf.thinkdroid.almero", PackageManager.GET_UNINSTALLED_PACKAGES);
                                } catch (PackageManager.NameNotFoundException notInstalled) {
                                    mainView.showGoToDownload(R.string.office_viewer);
                                }
                            }
                        }
                    }
                }
                else {
                    // The constructor connects to the media scanner; the open happens later in its
                    // callbacks, and no reference is kept here.
                    new MediaScanOpener(this);
                }
            }
        }
   }
}
