package com.almero.filemanager.mtphost;

import android.mtp.MtpDevice;

/**
 * Callbacks for MTP device removal and close, added through MtpDeviceManager.addListener.
 */
public interface MtpDeviceListener {
    void onDeviceRemoved(MtpDevice mtpdevice);
    
    void closeDevice(MtpDevice mtpdevice);
}
