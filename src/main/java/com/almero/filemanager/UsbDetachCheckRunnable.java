/*
 * Runs one second after a USB detach in storage mode. It closes the device connections, dismisses
 * the shutdown dialog and checks which activity is on top of the current task. If that activity's
 * class name contains this app's package prefix, it shows an unexpected-end toast and navigates to
 * target 3; otherwise it navigates to target 0.
 */
package com.almero.filemanager;

import android.app.ActivityManager;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.util.List;

class UsbDetachCheckRunnable implements Runnable
  {

  final UsbDetachReceiver2 receiver;

UsbDetachCheckRunnable(UsbDetachReceiver2 receiver)
  {
  this.receiver = receiver;
  }

public void run()
  {
  if(this.receiver.mainView.mtpHost != null)
    {
    this.receiver.mainView.mtpHost.closeDevices();
    }

  this.receiver.mainView.progressDialog.dismiss();
  ActivityManager activityManager = (ActivityManager)this.receiver.mainView.getSystemService("activity");
  // Asking for one task returns only the topmost one, so get(0) reads that task.
  List runningTasks = activityManager.getRunningTasks(1);
  String topClassName = ((ActivityManager.RunningTaskInfo)runningTasks.get(0)).topActivity.getClassName();
  ((ActivityManager.RunningTaskInfo)runningTasks.get(0)).baseActivity.getClassName();
  // Only warn when this app is in the foreground
  if(topClassName.contains("com.almero.filemanager."))
    {
    ContextThemeWrapper themedContext = new ContextThemeWrapper(this.receiver.mainView.getApplicationContext(), 16974597);
    Toast.makeText(themedContext, R.string.mtp_unexpected_end, Toast.LENGTH_SHORT).show();
    this.receiver.mainView.navigateTo(3, null);
    }
  else
    {
    this.receiver.mainView.navigateTo(0, null);
    }
  }
}
