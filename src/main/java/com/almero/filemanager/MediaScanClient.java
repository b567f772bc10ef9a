/*
 * Connects to the Android media scanner on construction, scans view.pendingPath once connected,
 * and disconnects when the scan completes. The path is read when the connection comes up, not at
 * construction.
 */
package com.almero.filemanager;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
{
    private MediaScannerConnection mConnection;
    final ResultHandler handler;

    MediaScanClient(ResultHandler resulthandler)
    {
        handler = resulthandler;
        mConnection = null;
        mConnection = new MediaScannerConnection(resulthandler.view.getApplicationContext(), this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        mConnection.scanFile(handler.view.pendingPath, null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri)
    {
        mConnection.disconnect();
    }
}
