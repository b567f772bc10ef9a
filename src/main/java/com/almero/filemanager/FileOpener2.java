/*
 * Opens a file chosen in RecentView with a viewer that fits it. openFile stores the item, returns
 * at once for directories, and shows a toast if the file is missing. It then chooses a route by
 * extension. A webp file goes through a media scan that launches the viewer afterwards, and a zip
 * file opens in ZipFileView. psf and dhf files get a VIEW intent with a normalized empty type, and
 * every other file needs a non-empty MIME type. Each external launch sets recentView.heldOnRename
 * and uses request code 2.
 */
package com.almero.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.FileUtils;

class FileOpener2 {
    final RecentView recentView;

    /**
     * Kept in a field because ViewerMediaScanner reads it after its connection comes up.
     */
    FileItem item;

    FileOpener2(RecentView view) {
	recentView = view;
    }

    final void openFile(FileItem item) {
	this.item = item;

	if (this.item.isDirectory())
	    return;

	if (!this.item.exists()) {
	    Toast.makeText(recentView, R.string.no_exist_file,
			   Toast.LENGTH_SHORT).show();
	    return;
	}

	Intent intent = new Intent();
	Uri uri = Uri.fromFile(this.item.getFile());

	if (this.item.isMediaFile()) {
	    // A media-store URI replaces the plain file URI only when the lookup returns one.
	    Uri mediaUri = FileUtils.findMediaUri(recentView, this.item.getFile().getAbsolutePath());

	    if (mediaUri != null) {
		uri = mediaUri;
	    }

	}

	if (this.item.getExtension().equalsIgnoreCase("webp")) {
	    new com.almero.filemanager.ViewerMediaScanner(this);
	} else if (this.item.getExtension().equalsIgnoreCase("zip")) {
	    Intent zipIntent = new Intent(recentView, ZipFileView.class);
	    zipIntent.putExtra("zip", this.item.getFile().getAbsolutePath());
	    recentView.startActivity(zipIntent);

	} else if ((this.item.getExtension().equalsIgnoreCase("psf")) || (this.item.getExtension().equalsIgnoreCase("dhf"))) {
	    intent.setAction("android.intent.action.VIEW");
	    intent.setDataAndTypeAndNormalize(uri, "");
	    try {
		this.recentView.heldOnRename = true;
		this.recentView.startActivityForResult(intent, 2);
	    } catch (ActivityNotFoundException e) {
		recentView.fileNotFoundToast.show();
	    }

	} else {
	    String mimeType = this.item.getMimeType();

	    // A null or empty MIME type leaves no viewer to ask for, so the not-found toast is shown.
	    if ((mimeType != null) && (mimeType.length() > 0)) {
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(uri, mimeType);
		try {
		    this.recentView.heldOnRename = true;
		    this.recentView.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
		    recentView.fileNotFoundToast.show();
		}
	    } else {
		recentView.fileNotFoundToast.show();
	    }
	}
    }
}
