/*
 * Clears SettingView.isInitialized on reset, so BusyGuardClickListener will show the dialog again.
 */
package com.almero.filemanager;

class SettingResetCallback implements ResetCallback {
    final SettingView settingView;
    
    SettingResetCallback( SettingView view ) {
        this.settingView = view;
    }
    
    @Override
    public void onReset() {
        settingView.isInitialized = false;
    }
}
