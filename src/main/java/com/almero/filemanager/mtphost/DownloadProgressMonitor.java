/*
 * Polls the growing local copy of a download every half second and reports its percentage to an
 * OpenFileTask. MtpHostBrowser.downloadFile starts it when monitoring is asked for, and cancels it
 * after importFile returns.
 */
package com.almero.filemanager.mtphost;

import android.mtp.MtpObjectInfo;

import com.almero.filemanager.OpenFileTask;
import com.almero.filemanager.search.engine.FileUtils;

import java.io.File;

public class DownloadProgressMonitor extends Thread {
	
	private boolean stopped = false;	
	private String localPath;
	private OpenFileTask progressCallback;
	private MtpObjectInfo objectInfo;
	final MtpHostBrowser browser;
	
	public DownloadProgressMonitor(MtpHostBrowser browser, MtpObjectInfo objectInfo, String localPath, OpenFileTask progressCallback) {
		this.browser = browser;
		this.progressCallback = progressCallback;
		this.localPath = localPath;
		this.objectInfo = objectInfo;
		stopped = false;
	}
	public void cancel() {
		stopped = true;
	}	
	public void run() {
		long copiedSize;
		// The size is read unsigned, so sizes over 2 GiB stay positive.
		long fileSize = FileUtils.toUnsignedLong(objectInfo.getCompressedSize());
		
		while(true) {	
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			File localFile = new File(localPath);			
			
			if (stopped)
				return;
			
			if (progressCallback == null)
				return;
			
			copiedSize = (localFile.length());
			
			if (progressCallback != null && fileSize > copiedSize) {
                // Multiplying before dividing keeps integer precision: 30 of 120 bytes gives 3000
                // / 120 = 25.
                int progress = (int) ((copiedSize * 100) / fileSize);
				progressCallback.reportProgress(progress);
			}
			else {
				break;
			}
		}
	}
}
