/*
 * On a click, starts an activity in a new task by a fixed custom action with a package-name extra,
 * then dismisses goToDownloadDialog. If no activity matches that action, startActivity throws and
 * the dialog stays open.
 */
package com.almero.filemanager;

import android.content.Intent;
import android.view.View;

class OpenAppDetailClickListener implements View.OnClickListener {

	final MainView mainView;

	OpenAppDetailClickListener(MainView view) {
		mainView = view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("com.almero.app.appsplay.action.DETAILVIEW");
		intent.putExtra("PACKAGENAME", "com.tf.thinkdroid.almero");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mainView.startActivity(intent);
		mainView.goToDownloadDialog.dismiss();
	}
}
