package com.almero.filemanager;

import android.view.View;

class CheckBoxClickListener2 implements View.OnClickListener {
    final SettingView settingView;
    
    CheckBoxClickListener2( SettingView view ) {
        this.settingView = view;
    }
    
    @Override
    public void onClick(View v) {
        // The detail setting is saved from the checkbox state after toggleCheckBox has run on it.
        settingView.toggleCheckBox(settingView.fonlyListviewCheck);
        settingView.settingsStore.setDetailView(settingView.fonlyListviewCheck.isChecked());
    }
}
