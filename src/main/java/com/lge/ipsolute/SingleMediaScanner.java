/*
 * Connects to the media scanner when constructed, scans the one file once connected, passing no
 * MIME type, and disconnects when that scan completes.
 */
package com.lge.ipsolute;

import java.io.File;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one new file into the media store, then disconnects.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConnection;
	private File mFile;

	public SingleMediaScanner(Context context, File file) {
		mFile = file;
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	public void onMediaScannerConnected() {
		// Only one path is scanned, so the first completion ends the connection.
		mConnection.scanFile(mFile.getAbsolutePath(), null);
	}

	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
