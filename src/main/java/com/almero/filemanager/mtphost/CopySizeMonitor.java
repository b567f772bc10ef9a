/*
 * Background poller that pushes an in-flight upload's progress into a FileTransferThread2 every
 * half second. MtpHostBrowser.copyObject starts it for sends over 50 MiB and cancels it once
 * sendObject returns.
 */
package com.almero.filemanager.mtphost;

import com.almero.filemanager.FileTransferThread2;

public class CopySizeMonitor extends Thread {
	
	private volatile boolean stopped = false;	
	private FileTransferThread2 callback;
	private int storageId;
	private int parentHandle;
	private MtpObjectPath item;
	final MtpHostBrowser browser;
	
	public CopySizeMonitor(MtpHostBrowser browser, int storageId, int parentHandle, MtpObjectPath item, FileTransferThread2 callback) {
		this.browser = browser;
		this.callback = callback;
		this.storageId = storageId;
		this.parentHandle = parentHandle;
		this.item = item;
		stopped = false;
	}
	public void cancel() {
		stopped = true;
	}	
	public void run() {
		
		long fileSize = callback.getTotalBytes();
		
		while(true) {	
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			long copiedSize;
			if (stopped || fileSize == 0)
				return;
			
			if (callback == null)
				return;
			
			// Adds the browser's progress figure for the device to the bytes already finished, so
			// the pending value stays cumulative. The loop ends once this sum no longer exceeds
			// getBytesDone.
			copiedSize = browser.getFileSizeProgress(browser.deviceKey) + callback.getBytesDone();
			
			if (callback != null && callback.getBytesDone() < copiedSize) {
				callback.setPendingBytes(copiedSize);
			}
			else {
				break;
			}
		}
	}
}
