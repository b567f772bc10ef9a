package com.almero.filemanager.mtphost;

import device.mtp.MtpDevice;

/**
 * Callbacks for MTP device attach and removal, added through MtpDeviceManager.addListener and
 * called by MtpUsbReceiver.
 */
public interface MtpDeviceListener {
    void onDeviceRemoved(MtpDevice mtpdevice);
    
    void onDeviceAdded(MtpDevice mtpdevice);
}
