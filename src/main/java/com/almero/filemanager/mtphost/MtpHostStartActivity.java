/*
 * Start screen for MTP host mode. onCreate loads the storage map from the application's
 * MtpHostBrowser, reloads once after a 2000 ms wait if it is empty, registers UsbEventReceiver for
 * detach and battery broadcasts, and finishes if Global.isStorageEnabled(1) is false. With
 * storages it shows the connection dialog, whose retry runs RetryClickListener, RetryRunnable and
 * retryConnection; with none it shows the screen-lock notice. dialog, the buttons, batteryText and
 * connectionDialogShown are state that the listeners and receiver read and change.
 */
package com.almero.filemanager.mtphost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.almero.filemanager.Global;
import com.almero.filemanager.MainView;
import com.almero.filemanager.R;

import java.util.Set;

public class MtpHostStartActivity extends Activity {
    /**
     * The dialog on screen, connection or notice; listeners that close it set this to null so
     * onDestroy does not dismiss it twice.
     */
    AlertDialog dialog;
    private Global app;
    MtpHostBrowser manager;
    /**
     * Keys of the last reloaded storage map; an empty set means no storage was found.
     */
    private Set deviceKeys;
    TextView batteryText = null;
    /**
     * Connection dialog buttons, kept so both click listeners can disable them; the notice uses
     * local buttons.
     */
    Button positiveButton = null;
    Button negativeButton = null;
    /**
     * Battery warnings in UsbEventReceiver appear only while this is true.
     */
    boolean connectionDialogShown = false;
    
    
    
    BroadcastReceiver usbReceiver = new UsbEventReceiver(this);
    
    
    private void showConnectionDialog()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mtphost_filemanager_image, (ViewGroup)findViewById(R.id.root_mtp_otg));

        negativeButton = (Button)layout.findViewById(R.id.negativeBtn);
        positiveButton = (Button)layout.findViewById(R.id.positiveBtn);
        TextView device = (TextView)layout.findViewById(R.id.message_device);
        batteryText = (TextView)layout.findViewById(R.id.message_battery);
        
        device.setText(R.string.mtp_notify);
        
        
        dialog =
                new AlertDialog.Builder(this).setTitle(R.string.device_connection)
                .setView(layout).create();
        dialog.getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // With the dialog not cancelable, Back reaches only DismissKeyListener, which also
        // finishes the activity.
        dialog.setOnKeyListener(new DismissKeyListener(this));
        negativeButton.setOnClickListener(new ExitClickListener(this));
        positiveButton.setOnClickListener(new RetryClickListener(this));
        
        dialog.setCancelable(false);
        dialog.show();
    }
    
    private void showScreenLockDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mtphost_filemanager_image, (ViewGroup)findViewById(R.id.root_mtp_otg));
        
        Button negative = (Button) layout.findViewById(R.id.negativeBtn);
        Button positive = (Button) layout.findViewById(R.id.positiveBtn);
        TextView device = (TextView) layout.findViewById(R.id.message_device);
        batteryText = (TextView)layout.findViewById(R.id.message_battery);

        
        // The notice keeps only one button, whose OK ends the process through
        // ScreenLockClickListener.
        negative.setVisibility(View.GONE);

        positive.setText(R.string.ok);
        
        device.setText(R.string.mtp_screen_lock);
        
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        
        builder.setTitle(R.string.notice);
        
        positive.setOnClickListener(new ScreenLockClickListener(this));
        builder.setOnKeyListener(new ScreenLockKeyListener(this));
        builder.setCancelable(false);
        
        builder.setView(layout);
        // The connection dialog is still up after a retry; the notice replaces it.
        if (dialog != null)
            dialog.dismiss();
        dialog = builder.show();
    }
    
    /**
     * Reloads the storage map; still empty shows the notice, otherwise MainView starts with
     * new-task, clear-top and reset flags and MtpHostStarted true, and this activity finishes.
     */
    final void retryConnection() {
        deviceKeys = manager.reloadStorageMap().keySet();
        
        if(deviceKeys.size() == 0) {
            showScreenLockDialog();
        } else {
            Intent intent = new Intent(this, MainView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("MtpHostStarted", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        
        app = (Global)getApplicationContext();
        if(app != null) {
            manager = app.getMtpHost();
            deviceKeys = manager.reloadStorageMap().keySet();
            
            // The wait blocks the calling thread; an interrupt only prints its trace and the
            // second reload still runs.
            if(deviceKeys.size() == 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                deviceKeys = manager.reloadStorageMap().keySet();                
            }
        }
        
        IntentFilter filter = new IntentFilter();
        
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
      
        // Registered before the storage check, so the early finish still has a matching unregister
        // in onDestroy.
        this.registerReceiver(usbReceiver, filter);
        
        
        if(!Global.isStorageEnabled(1)) {
            finish();
            return;
        }
        
        if(deviceKeys.size() == 0) {
            connectionDialogShown = false;
            showScreenLockDialog();
        } else {
            View view = new View(this);
            setContentView(view);
            
            connectionDialogShown = true;
            showConnectionDialog();
        }
    }

    @Override
    protected void onDestroy() { 
        // A dialog still showing when the activity is destroyed would leak its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        unregisterReceiver(usbReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
