package com.almero.filemanager;

import android.view.View;
import android.view.View.OnClickListener;

class SettingSecondCheckListener implements OnClickListener
{
	final SettingView settingView;

	SettingSecondCheckListener(SettingView settingview)
	{
		this.settingView = settingview;
	}

	public void onClick(View view)
	{
		// toggleCheckBox runs before isChecked is read, so the saved option follows whatever
		// state it leaves.
		settingView.toggleCheckBox(settingView.showHiddenCheck);
		settingView.settingsStore.setHidden(settingView.showHiddenCheck.isChecked());
	}
}
