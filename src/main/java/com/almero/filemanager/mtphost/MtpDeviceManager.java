/*
 * Opens attached USB devices as MtpDevice objects and keeps them in openDevices, keyed by USB
 * device name. Every object operation looks its device up by that name and answers a neutral value
 * (null, false, -1 or 0) when it is not open. Devices enter the map through getDevices or
 * callOpenDevice, and only after a successful open. The constructor registers an MtpUsbReceiver
 * for attach, detach and permission broadcasts, and the manager holds a deduplicated list of
 * MtpDeviceListener objects.
 */
package com.almero.filemanager.mtphost;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpObjectInfo;
import android.os.ParcelFileDescriptor;

import device.mtp.MtpDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MtpDeviceManager
{
    public boolean enabled;

    public MtpDeviceManager(Context context)
    {
        listeners = new ArrayList();
        openDevices = new HashMap();
        usbReceiver = new MtpUsbReceiver(this);
        usbManager = (UsbManager)context.getSystemService("usb");
        context1 = context;
        // Broadcasts the same permission action that the filter below listens for.
        permissionIntent = PendingIntent.getBroadcast(context1, 0, new Intent("android.mtp.MtpClient.action.USB_PERMISSION"), 0);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentfilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentfilter.addAction("android.mtp.MtpClient.action.USB_PERMISSION");
        // Registration is the last step, after every field the manager holds is set.
        context.registerReceiver(usbReceiver, intentfilter);
    }

    /**
     * Each call overwrites connection with the newest one. On success the device is stored under
     * its USB name and returned; if the USB connection or the MTP open fails, the MtpDevice is
     * closed, the name is appended to failedDevices and null is returned, so the map only ever
     * gains devices that opened.
     */
    private MtpDevice openDevice(UsbDevice device)
    {
        MtpDevice mtpdevice = null;
        String deviceName = device.getDeviceName();
        connection = usbManager.openDevice(device);
        if (connection != null)
        {
            mtpdevice = new MtpDevice(device);
            if (mtpdevice.open(connection))
            {
                openDevices.put(device.getDeviceName(), mtpdevice);
            } else
            {
                mtpdevice.close();
                failedDevices.add(deviceName);
                return null;
            }
        } else
        {
            new MtpDevice(device).close();
            failedDevices.add(deviceName);
            return null;
        }
        return mtpdevice;
    }

    // Lets the USB receiver reach the private device helpers
    static MtpDevice callOpenDevice(MtpDeviceManager manager, UsbDevice device)
    {
        return manager.openDevice(device);
    }

    private void closeDevice(MtpDevice device)
    {
        device.close();
    }

    /**
     * closeDevice only closes the device; its entry stays in openDevices.
     */
    static void callCloseDevice(MtpDeviceManager manager, MtpDevice device)
    {
        manager.closeDevice(device);
    }

    /**
     * Listeners in insertion order; addListener keeps each one at most once.
     */
    ArrayList listeners;
    /**
     * The device call takes the arguments in a different order: handle, storage id, size, format,
     * name.
     */
    public int sendObjectInfo(String deviceName, int objectHandle, int format, int storageId, long size, String name)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            return -1;
        else
            return mtpdevice.sendObjectInfo(objectHandle, storageId, size, format, name);
    }

    /**
     * Null for a name never opened or whose open failed.
     */
    public MtpDevice getDevice(String deviceName)
    {
        return (MtpDevice)openDevices.get(deviceName);
    }

    /**
     * The USB name of the open device with this id, the name that getDevice looks up. Taken from
     * the open devices first: UsbDevice.getDeviceName(int) is native, and a host without USB
     * answers null.
     */
    public String getDeviceName(int deviceId)
    {
        // Scans the open devices in map order; the first whose id matches gives its key.
        for(Object entry : openDevices.entrySet())
        {
            java.util.Map.Entry e = (java.util.Map.Entry)entry;
            if(((MtpDevice)e.getValue()).getDeviceId() == deviceId)
                return (String)e.getKey();
        }
        return UsbDevice.getDeviceName(deviceId);
    }

    public MtpObjectInfo getObjectInfo(String deviceName, int objectHandle)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            return null;
        else
            return mtpdevice.getObjectInfo(objectHandle);
    }

    /**
     * Returns the infos of the objects in the given storage and parent,
     * or null if any of them cannot be read.
     */
    public List getObjectInfos(String deviceName, int storageId, int parent)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            return null;
        // A parent of 0 is sent as -1, any other parent unchanged. A null handle array gives null,
        // an empty one an empty list.
        int[] handles = mtpdevice.getObjectHandles(storageId, 0, parent != 0 ? parent : -1);
        if(handles == null)
            return null;
        int count = handles.length;
        ArrayList arraylist = new ArrayList(count);
        // One unreadable object discards the whole list: with handles 5, 9 and 12 and no info for
        // 9, the result is null, not a list of two.
        for(int index = 0; index < count; index++)
        {
            MtpObjectInfo mtpobjectinfo = mtpdevice.getObjectInfo(handles[index]);
            if(mtpobjectinfo == null)
                return null;
            arraylist.add(mtpobjectinfo);
        }
        return arraylist;
    }

    public void addListener(MtpDeviceListener mtpdevicelistener)
    {
        if(!listeners.contains(mtpdevicelistener))
            listeners.add(mtpdevicelistener);
    }

    /**
     * Checks every interface of every attached device without opening any; true on the first with
     * class 6, subclass 1 and protocol 1, false when none match or nothing is attached.
     */
    public boolean isMtpDeviceAttached()
    {
        for(UsbDevice usbdevice : usbManager.getDeviceList().values())
        {
            int count = usbdevice.getInterfaceCount();
            for(int i = 0; i < count; i++)
            {
                UsbInterface usbinterface = usbdevice.getInterface(i);
                if(usbinterface.getInterfaceClass() == 6 && usbinterface.getInterfaceSubclass() == 1 && usbinterface.getInterfaceProtocol() == 1)
                    return true;
            }

        }

        return false;
    }

    /**
     * USB device name to MtpDevice, for successfully opened devices only.
     */
    protected final HashMap openDevices;

    public boolean sendObjectPropValue(String deviceName, int objectHandle, int property, String value)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            return false;
        else
            return mtpdevice.sendObjectPropValue(objectHandle, property, value);
    }

    public long getFileSizeProgress(String deviceName)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        long l;
        if(mtpdevice != null)
            l = mtpdevice.fileSizeProgress();
        else
            l = 0L;
        return l;
    }

    /**
     * Opens every attached USB device that is not open yet and returns the open devices.
     */
    public List getDevices()
    {
        // Failed devices never enter the map, so each call tries them again. The returned list is
        // a new copy of the map's values.
        for(UsbDevice usbdevice : usbManager.getDeviceList().values())
        {
            if(openDevices.get(usbdevice.getDeviceName()) == null)
                openDevice(usbdevice);
        }

        return new ArrayList(openDevices.values());
    }

    protected UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    final ArrayList pendingDevices = new ArrayList();
    /**
     * A name is appended on every failed open, so retries can list it more than once.
     */
    final ArrayList failedDevices = new ArrayList();
    private final BroadcastReceiver usbReceiver;
    private Context context1;
    private final UsbManager usbManager;
    private final PendingIntent permissionIntent;

    /**
     * Removing a listener that is not registered changes nothing.
     */
    public void removeListener(MtpDeviceListener mtpdevicelistener)
    {
        listeners.remove(mtpdevicelistener);
    }

    public boolean deleteObject(String deviceName, int objectHandle)
    {
        boolean flag;
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            flag = false;
        else
            flag = mtpdevice.deleteObject(objectHandle);
        return flag;
    }

    public void stopImport(String deviceName)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice != null)
            mtpdevice.stopImport();
    }

    /**
     * An object handle with no readable info returns false before any import starts; mode is
     * passed through unchanged.
     */
    public boolean importFile(String deviceName, int objectHandle, String destPath, int mode)
    {
        boolean flag;
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            flag = false;
        else
        if(getObjectInfo(deviceName, objectHandle) == null)
            flag = false;
        else
            flag = mtpdevice.partial_importFile(objectHandle, destPath, mode);
        return flag;
    }

    public byte[] getThumbnail(String deviceName, int objectHandle)
    {
        byte abyte0[];
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            abyte0 = null;
        else
            abyte0 = mtpdevice.getThumbnail(objectHandle);
        return abyte0;
    }

    public boolean sendObject(String deviceName, int objectHandle, long size, ParcelFileDescriptor fd)
    {
        MtpDevice mtpdevice = getDevice(deviceName);
        if(mtpdevice == null)
            return false;
        else
            return mtpdevice.sendObject(objectHandle, size, fd);
    }

}
