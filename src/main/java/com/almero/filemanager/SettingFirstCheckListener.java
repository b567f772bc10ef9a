package com.almero.filemanager;

import android.view.View;
import android.view.View.OnClickListener;

class SettingFirstCheckListener implements OnClickListener
{
	final SettingView settingView;

	public void onClick(View view)
	{
		// toggleCheckBox runs before isChecked is read, so the saved option follows whatever
		// state it leaves.
		settingView.toggleCheckBox(settingView.fileExtensionsCheck);
		settingView.settingsStore.setFileExtension(settingView.fileExtensionsCheck.isChecked());
	}

	SettingFirstCheckListener(SettingView settingview)
	{
		this.settingView = settingview;
	}
}
