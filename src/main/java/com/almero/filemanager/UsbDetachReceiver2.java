/*
 * On a USB device-detached broadcast, sends message 4 to uiHandler and cancels mtpWorker. In
 * storage mode it also shows an indeterminate shutdown dialog and posts UsbDetachCheckRunnable on
 * mainHandler with a 1000 ms delay; that runnable later closes the devices and dismisses this
 * dialog.
 */
package com.almero.filemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UsbDetachReceiver2 extends BroadcastReceiver
  {

  final MainView mainView;

UsbDetachReceiver2(MainView view)
  {
  this.mainView = view;
  }

public void onReceive(Context context, Intent intent)
  {
  if(intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED"))
    {
    this.mainView.uiHandler.sendEmptyMessage(4);
    this.mainView.mtpWorker.cancel();
    if(this.mainView.mtpHost.isStorageMode())
      {
      this.mainView.progressDialog = ProgressDialog.show(this.mainView, "", this.mainView.getString(R.string.mtp_shutdown), true);
      UsbDetachCheckRunnable checkRunnable = new UsbDetachCheckRunnable(this);
      this.mainView.mainHandler.postDelayed(checkRunnable, 1000L);
      }
    }

  }
}
