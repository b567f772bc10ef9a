/*
 * Polls the local file an import is writing every half second. It adds that file's length to the
 * bytes already finished and passes the sum to the FileTransferThread2 as pending bytes;
 * copyFileTo runs it for files over 50 MiB.
 */
package com.almero.filemanager.mtphost;

import com.almero.filemanager.FileTransferThread2;

import java.io.File;

public class FileWriteMonitor extends Thread {
	
	private boolean stopped = false;	
	private String localPath;
	private FileTransferThread2 callback;
	final MtpHostBrowser browser;
	
	public FileWriteMonitor(MtpHostBrowser browser, String localPath, FileTransferThread2 callback) {
		this.browser = browser;
		this.callback = callback;
		this.localPath = localPath;
		stopped = false;
	}
	public void cancel() {
		stopped = true;
	}	
	public void run() {
		long copiedSize;
		callback.getBytesDone();
		long fileSize = callback.getTotalBytes();
		
		while(true) {	
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			File localFile = new File(localPath);			
			
			if (stopped || fileSize == 0)
				return;
			
			if (callback == null)
				return;
			
			copiedSize = (localFile.length() + callback.getBytesDone());
			
			// The loop ends once the written length adds nothing beyond the finished bytes.
			if (callback != null && callback.getBytesDone() < copiedSize) {
				callback.setPendingBytes(copiedSize);
			}
			else {
				break;
			}
		}
	}
}
