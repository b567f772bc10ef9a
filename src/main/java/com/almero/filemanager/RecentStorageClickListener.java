/*
 * Handles a pick in the storage dialog. It first shows a toast with how many files are being cut
 * or copied. It then maps the chosen label to a storage type and calls launchPasteWithType, with 0
 * for a cut or 1 for a copy. Internal memory (0) and microSD (1) also need their storage state to
 * be "mounted". OTG (2) and the two device labels (12, 13) match by label alone.
 */
package com.almero.filemanager;

import android.content.DialogInterface;
import device.os.Environment;
import android.widget.Toast;

class RecentStorageClickListener implements DialogInterface.OnClickListener {

	final RecentView recentView;

	RecentStorageClickListener(RecentView view) {
		this.recentView = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which is an index into dialogItems, so that list must follow the order of the dialog
		// entries.
		String selected = (String) this.recentView.dialogItems.get(which);

		if (this.recentView.isCut) {
			Toast.makeText(this.recentView,
					String.format(this.recentView.getString(R.string.n_file_cut),new Object[] { Integer.valueOf(this.recentView.cutList.size()) }),
					Toast.LENGTH_SHORT).show();

			// A label that matches nothing, or storage that is not mounted, ends after the toast
			// with no paste started.
			if ((selected.equals(this.recentView.getString(R.string.internal_memory)))
					&& (Environment.getExternalStorageState().equals("mounted")))
				this.recentView.launchPasteWithType(0, 0);
			else if ((selected.equals(this.recentView.getString(R.string.microsd)))
					&& (Environment.get2ndExternalStorageState().equals("mounted")))
				this.recentView.launchPasteWithType(0, 1);
			else if (selected.equals(this.recentView.getString(R.string.otg_storage)))
				this.recentView.launchPasteWithType(0, 2);
			else if (selected.equals(this.recentView.device1))
				this.recentView.launchPasteWithType(0, 12);
			else if (selected.equals(this.recentView.device2))
				this.recentView.launchPasteWithType(0, 13);
		} else {
			Toast.makeText(this.recentView,
					String.format(this.recentView.getString(R.string.n_file_copy),
							new Object[] { Integer.valueOf(this.recentView.copyList.size()) }),
					Toast.LENGTH_SHORT).show();

			if ((selected.equals(this.recentView.getString(R.string.internal_memory)))
					&& (Environment.getExternalStorageState().equals("mounted")))
				this.recentView.launchPasteWithType(1, 0);
			else if ((selected.equals(this.recentView.getString(R.string.microsd)))
					&& (Environment.get2ndExternalStorageState().equals("mounted")))
				this.recentView.launchPasteWithType(1, 1);
			else if (selected.equals(this.recentView.getString(R.string.otg_storage)))
				this.recentView.launchPasteWithType(1, 2);
			else if (selected.equals(this.recentView.device1))
				this.recentView.launchPasteWithType(1, 12);
			else if (selected.equals(this.recentView.device2))
				this.recentView.launchPasteWithType(1, 13);
		}
	}
}
