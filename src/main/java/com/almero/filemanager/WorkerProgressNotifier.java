/*
 * Sends the worker's index in arg1 to the worker's handler; what stays at the 0 that obtainMessage
 * gives.
 */
package com.almero.filemanager;

import android.os.Message;

class WorkerProgressNotifier
	implements Runnable
{
	final FileItemWorker worker;

	public void run()
	{
		Message message = worker.handler.obtainMessage();
		message.arg1 = worker.index;
		message.sendToTarget();
	}

	WorkerProgressNotifier(FileItemWorker fileitemworker)
	{
		worker = fileitemworker;
	}
}
