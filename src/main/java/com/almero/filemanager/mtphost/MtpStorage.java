/*
 * Holds the browsing state for one storage on one MTP device: device and storage info looked up
 * through MtpHostBrowser, the root node "/mtphost/<deviceId>/<storageId>/0", and the current node.
 * navigate moves currentPath and calls loadItems. loadItems asks the global MTP host for the
 * object infos under a parent handle and turns each into a FileItem. It reuses the item cached on
 * the child's path node while that item is still live. Node names below the root are decimal
 * object handles, which navigate and getCurrentId parse back into ints.
 */
package com.almero.filemanager.mtphost;

import android.content.Context;
import android.mtp.MtpObjectInfo;

import com.almero.filemanager.Global;
import com.almero.filemanager.search.engine.FileItem;

import device.mtp.MtpDevice;
import device.mtp.MtpDeviceInfo;
import device.mtp.MtpStorageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class MtpStorage {

    private final String deviceName;
    private final int deviceId;
    private final int storageId;

    private Stack history = new Stack();
    /**
     * Replaced by the result of each loadItems call.
     */
    private List objects; 
    private final MtpDeviceInfo deviceInfo;
    private MtpStorageInfo storageInfo;
    private MtpObjectPath rootPath;
    private MtpObjectPath currentPath;
    private Global global;
    private final MtpHostBrowser deviceRegistry;
    private Context context;

    public MtpStorage(Global global, Context context, int deviceId, int storageId, MtpHostBrowser deviceRegistry){
    	
        this.context = context;
    	this.global = global;
        this.deviceRegistry = deviceRegistry;
        this.deviceId = deviceId;
        this.storageId = storageId;
        this.deviceName = deviceRegistry.getDeviceName(deviceId);
        this.deviceInfo = deviceRegistry.getDevice(deviceName).getDeviceInfo();
        this.storageInfo = deviceRegistry.getDevice(deviceName).getStorageInfo(storageId);
        this.objects = new ArrayList();
        // This goes through the shared path tree, so two instances for the same ids get the same
        // root node while it lives.
        this.rootPath =
                MtpObjectPath.resolve("/mtphost/" + String.valueOf(deviceId) + "/"
                                + this.storageId + "/0");
        this.currentPath = this.rootPath;
    }

    /**
     * The query uses parentId, but the child nodes are taken from currentPath. navigate always
     * passes currentPath as parent, so the two agree.
     */
    private ArrayList loadItems(int parentId, MtpObjectPath parent) {
        ArrayList items = new ArrayList();
        ArrayList handles = parent.getChildren();
        MtpObjectInfo oInfo;

        objects = queryObjects(storageId, parentId, parent);
		if (objects != null) {
			Iterator iter = objects.iterator();
			while (iter.hasNext()) {
				oInfo = (MtpObjectInfo) iter.next();
				MtpObjectPath childPath = currentPath.childByHandle(oInfo.getObjectHandle());
				// A reused item is refreshed only in its handle and creation date. Its name and
				// size keep the values from when it was first built.
				FileItem item = childPath.getCachedItem();

				if (item == null) {
					item = new FileItem(oInfo, deviceId, childPath);
				} else {
					item.updateFromInfo(oInfo);
				}
				// The empty-folder flag takes whatever deviceRegistry.canDelete returns for this
				// item.
				item.setEmptyFolder(deviceRegistry.canDelete(item));
				items.add(item);
			}
		}
		return items;
    }

    private List queryObjects(int storageId, int parentHandle, MtpObjectPath parent) {
        return  (ArrayList) global.getMtpHost().getObjectInfos(deviceName,
                storageId, parentHandle);
    }

    public MtpObjectPath getCurrentPath() {
        return currentPath;
    }

    /**
     * The FileItem constructor registers itself on the node only if no live item is stored there.
     */
    public FileItem createItem(MtpObjectInfo oInfo) {
        MtpObjectPath childPath = getCurrentPath().childByHandle(oInfo.getObjectHandle());
        FileItem newItem = new FileItem(oInfo, deviceId, childPath);
        return newItem;
    }

    /**
     * Places the node under the given path instead of the current one.
     */
    public FileItem createItemAt(MtpObjectPath path, MtpObjectInfo oInfo, int position) {
        MtpObjectPath childPath = path.childByHandle(oInfo.getObjectHandle());
        FileItem newItem = new FileItem(oInfo, deviceId, childPath);
        return newItem;
    }

    /**
     * The parent argument plays no part: the node is a child of the current path. updateLastItem
     * makes this new item the cached one, replacing any earlier item.
     */
    public FileItem createChildItem(FileItem parent, MtpObjectInfo oInfo) {
        MtpObjectPath childPath = getCurrentPath().childByHandle(oInfo.getObjectHandle());
        FileItem newItem = new FileItem(oInfo, deviceId, childPath);
        childPath.updateLastItem(newItem);
         return newItem;
    }

	// type 0: go to the root, 1: enter the item, 2: go up one level, 4: reload the current folder
	public List navigate(FileItem item, int type) {
		ArrayList items = null;
		// The handle passed to loadItems. 0 asks for the top of the storage.
		int root = 0;

		switch (type) {
		case 0:
			currentPath = rootPath;
			items = loadItems(0, currentPath);
			break;
		case 1:
			currentPath = item.getPath();
			items = loadItems(item.getObjectHandle(), currentPath);
			break;
		case 2:
			// From ".../0/42/77" this moves to ".../0/42" and loads handle 42. From the root node
			// ".../0" it moves to the storage node, whose name equals storageId, so root stays 0.
			currentPath = currentPath.getParent();

            // Throws NumberFormatException if the node name is not numeric, for example above the
            // storage node.
            int currentId = Integer.parseInt(currentPath.getName());
			if (currentId != storageId) {
				root = currentId;
			}
            items = loadItems(root, currentPath);
            break;
        // Reloads without moving. At the root node the name "0" parses to 0, which is the same as
        // the default.
        case 4:
            currentId = Integer.parseInt(currentPath.getName());
            root = 0;
            if (currentId != storageId) {
                root = currentId;
            }
            items = loadItems(root, currentPath);
            break;
        // Any other type returns null.
        default:
            break;
        }

        return items;
    }

    public void removeChild(int id) {
        MtpObjectPath path = getCurrentPath();

        path.removeChildHandle(id);
    }

    /**
     * Gives 0 while at the storage root node.
     */
    public int getCurrentId() {
         int folderId = Integer.parseInt(getCurrentPath().getName());
         return folderId;
    }

    public String getDeviceDescription() {

		// Builds text such as "Model(Description)".
		StringBuilder model = new StringBuilder(String.valueOf(deviceInfo.getModel()))
				.append("(").append(storageInfo.getDescription()).append(")");

        return model.toString();
    }

    /**
     * Fetches storageInfo from the device again on each call and overwrites the field. Returns 0
     * when the device or its storage info is gone.
     */
    public long getFreeSpace() {
        MtpDevice device = deviceRegistry.getDevice(deviceName);
        storageInfo = (device != null) ? device.getStorageInfo(storageId) : null;
        if(null == storageInfo)
            return 0;

        return  storageInfo.getFreeSpace();
    }
    
    /**
     * Refreshes storageInfo the same way as getFreeSpace.
     */
    public long getMaxCapacity(){
    	
        MtpDevice device = deviceRegistry.getDevice(deviceName);
        storageInfo = (device != null) ? device.getStorageInfo(storageId) : null;
        if(null == storageInfo)
            return 0;

        return  storageInfo.getMaxCapacity();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getStorageId() {
        return storageId;
    }
}
