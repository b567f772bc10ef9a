package com.almero.filemanager.mtphost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import device.mtp.MtpDevice;

import java.util.ArrayList;

/**
 * The USB events of one MtpDeviceManager, registered by its constructor. Attach opens the device
 * and tells the listeners; detach forgets the device, tells the listeners and closes it; the
 * permission result opens the device when granted and marks it failed when refused.
 */
class MtpUsbReceiver extends BroadcastReceiver {
    static final String ACTION_USB_PERMISSION = "android.mtp.MtpClient.action.USB_PERMISSION";

    final MtpDeviceManager manager;

    MtpUsbReceiver(MtpDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (action == null || device == null)
            return;
        String deviceName = device.getDeviceName();

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (manager.getDevice(deviceName) == null) {
                // A device that failed before is tried afresh on a new attach.
                manager.failedDevices.remove(deviceName);
                open(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            manager.pendingDevices.remove(deviceName);
            manager.failedDevices.remove(deviceName);
            MtpDevice mtpDevice = (MtpDevice) manager.openDevices.remove(deviceName);
            if (mtpDevice != null) {
                for (Object listener : new ArrayList(manager.listeners))
                    ((MtpDeviceListener) listener).onDeviceRemoved(mtpDevice);
                MtpDeviceManager.callCloseDevice(manager, mtpDevice);
            }
        } else if (ACTION_USB_PERMISSION.equals(action)) {
            manager.pendingDevices.remove(deviceName);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if (manager.getDevice(deviceName) == null)
                    open(device);
            } else if (!manager.failedDevices.contains(deviceName)) {
                manager.failedDevices.add(deviceName);
            }
        }
    }

    /** openDevice records a failure in failedDevices itself. */
    private void open(UsbDevice device) {
        MtpDevice mtpDevice = MtpDeviceManager.callOpenDevice(manager, device);
        if (mtpDevice != null) {
            for (Object listener : new ArrayList(manager.listeners))
                ((MtpDeviceListener) listener).onDeviceAdded(mtpDevice);
        }
    }
}
