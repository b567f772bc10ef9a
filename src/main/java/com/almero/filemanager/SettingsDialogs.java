/*
 * Holds the context, settings and settings view used by the reset flow, and builds its confirm
 * dialog. showResetDialog wires ResetClickListener to OK, CancelClickListener3 to cancel and
 * ResetDismissListener to dismissal. Those listeners read this object's package-private fields, so
 * the three-argument constructor must set context and settings before a dialog is shown.
 * setResetCallback must be called before dismissal for the callback to run.
 */
package com.almero.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

public class SettingsDialogs  {

    private AlertDialog.Builder pendingDialogBuilder = null;
    private AlertDialog.Builder resetDialogBuilder = null;
    private AlertDialog.Builder confirmDialogBuilder = null;
    ProgressDialog progressDialog = null;
    View rootView = null;
    ArrayAdapter listAdapter = null;
    ArrayAdapter gridAdapter = null;

    Context context = null;
    private MainView mainView = null;
    SettingView settingView = null;
    private FileChooser fileChooser = null;
    private MultiFileChooser multiFileChooser = null;
    FileManagerSettings settings = null;    
    private AlertDialog dialog = null;
    Context appContext = null;
    ResetCallback resetCallback = null;
    
    /**
     * Leaves every field null, so no dialog can be built until a context is set.
     */
    public SettingsDialogs() {
    	
    }

    public SettingsDialogs(Context conxt, FileManagerSettings settngs, SettingView stngView) {
        appContext = conxt;
        settings = settngs;
        // appContext and context hold the same object here.
        context = conxt;
        settingView = stngView;
        mainView = null;
        fileChooser = null;
    }
    
    /**
     * Builds a new spinner on each call and stores it in progressDialog, which ResetClickListener
     * later cancels.
     */
    public void showProgress(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   	
		progressDialog.setMessage("initializing...");
		progressDialog.show();    	
    }
    
	public void setResetCallback(ResetCallback callback) {
		resetCallback = callback;
	}
    
	public void showResetDialog() {
        resetDialogBuilder = new AlertDialog.Builder(context);
        resetDialogBuilder.setTitle(R.string.initialize);
        resetDialogBuilder.setMessage(R.string.reset_settings_q);
        resetDialogBuilder.setPositiveButton(R.string.ok,
                new ResetClickListener(this));
        resetDialogBuilder.setNegativeButton(R.string.cancel,
                new CancelClickListener3(this));
        AlertDialog dialog = resetDialogBuilder.show();
        // Attached after show(); it still runs when either button closes the dialog.
        dialog.setOnDismissListener(new ResetDismissListener(this));
    }
    
}
