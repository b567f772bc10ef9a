/*
 * On click, shows the reset dialog once and sets isInitialized, so repeat clicks do nothing until
 * SettingResetCallback clears the flag.
 */
package com.almero.filemanager;

import android.view.View;

class BusyGuardClickListener implements View.OnClickListener {
    final SettingView settingView;
    
    BusyGuardClickListener( SettingView view ) {
        this.settingView = view;
    }
    
    @Override
    public void onClick(View v) {
        if (settingView.isInitialized == false) {
            settingView.settingsPresenter.showResetDialog();
            settingView.isInitialized = true;
        }
    }
}
