/*
 * Shows a device-connection dialog when OTG storage is usable, and otherwise sends the user
 * straight to MainMenu. onCreate either exits early or shows the non-cancelable dialog and listens
 * for media mount, unmount, remove and eject broadcasts. onResume registers a battery-change
 * receiver and onPause removes it. appEnding records the early exit, so onDestroy does not
 * unregister a media receiver that was never registered. openMainView opens MainView at the OTG
 * path when Global.isStorageEnabled(0) is true, and at external storage otherwise.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class OTGStartActivity extends Activity
{
	/**
	 * Created by showOtgDialog; onDestroy dismisses it and sets it to null.
	 */
	AlertDialog otgDialog;
	/**
	 * Stays null until showOtgDialog inflates the dialog layout.
	 */
	TextView batteryTextView = null;

	/**
	 * Set only on the early MainMenu exit in onCreate, before the media receiver is registered.
	 */
	private boolean appEnding = false;

	/**
	 * Both receivers are built with this activity during field initialization, before onCreate
	 * runs.
	 */
	BroadcastReceiver mediaReceiver = new MediaMountReceiver3(this);
	BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	private void showOtgDialog()
	{
		final LayoutInflater asyncDialogLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = asyncDialogLayoutInflater.inflate(R.layout.mtphost_filemanager_image,
					(ViewGroup) this.findViewById(R.id.root_mtp_otg));

		Button negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
		Button positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
		
		TextView deviceNameTextView = (TextView) view.findViewById(R.id.message_device);
		// Kept as a field, unlike the other dialog views, so it can still be reached after this
		// method returns.
		batteryTextView = (TextView) view.findViewById(R.id.message_battery);									

		deviceNameTextView.setText(R.string.otg_notify);

		this.otgDialog = new AlertDialog.Builder(this)
							.setTitle(R.string.device_connection)
							.setView(view)
							.create();
		// Lets the dialog window resize when the soft keyboard appears.
		this.otgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.otgDialog.setOnKeyListener(new BackKeyListener(this));

		negativeBtn.setOnClickListener(new DismissClickListener(this));
		positiveBtn.setOnClickListener(new RetryClickListener(this));

		// Back presses and outside touches cannot dismiss the dialog; the key listener and the two
		// buttons decide what happens instead.
		this.otgDialog.setCancelable(false);
		this.otgDialog.show();
	}

	private void openMainMenu()
	{

		Intent intent = new Intent(OTGStartActivity.this, MainMenu.class);
		intent.setAction(Intent.ACTION_MAIN);
		// CLEAR_TOP with NEW_TASK removes any MainMenu instances above an existing one instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.startActivity(intent);
		// Finishing removes this launcher activity from the back stack.
		OTGStartActivity.this.finish();		
	}

	final void openMainView()
	{
		Intent intent = new Intent(OTGStartActivity.this, MainView.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Targets the OTG directory only when Global.isStorageEnabled(0) is true; otherwise it
		// falls back to external storage.
		if (Global.isStorageEnabled(0))
			intent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", Environment.getOTGStorageDirectory().getAbsolutePath());
		else
			intent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
		this.startActivity(intent);
		OTGStartActivity.this.finish();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A bare view is set as the content; all visible UI comes from the dialog.
		final View view = new View(this);
		this.setContentView(view);

		// Exits early only on models other than "almero_sdk_addon", when isStorageEnabled(0) is
		// true and the OTG state is not MEDIA_MOUNTED.
		if (!Build.MODEL.equals("almero_sdk_addon") &&
				Global.isStorageEnabled(0) &&
				!Environment.MEDIA_MOUNTED.equals(Environment.getOTGStorageState()))
		{
			// Must be set before returning, because unregistering a receiver that was never
			// registered throws IllegalArgumentException in onDestroy.
			appEnding = true;
			openMainMenu();
			return;
		}

		showOtgDialog();

		//
		// 저장소 마운트 상태 변화를 수신한다.
		//
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry file-scheme data, and a filter without a data scheme would not
		// match them.
		filter.addDataScheme("file");
		this.registerReceiver(mediaReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		if (this.otgDialog != null)
		{
			this.otgDialog.dismiss();
			this.otgDialog = null;
		}

		// The media receiver is registered only past the early-exit branch, so appEnding tells the
		// two paths apart.
		if (!this.appEnding)
			unregisterReceiver(this.mediaReceiver);

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Paired with the registration in onResume, so the battery receiver is active only while
		// the activity is in the foreground.
		unregisterReceiver(this.batteryReceiver);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, filter);
		super.onResume();
	}
}
