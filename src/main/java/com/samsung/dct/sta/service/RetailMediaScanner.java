/*
 * A single process-wide instance feeds file paths to the Android media scanner. Paths are queued
 * while the connection is down and flushed once onMediaScannerConnected fires; mLock guards the
 * queue and the connected flag.
 */
package com.samsung.dct.sta.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.samsung.dct.utils.Log;

import java.util.ArrayList;

public class RetailMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private static final String LOG_TAG = "RetailMediaScanner";

	private static RetailMediaScanner gObj = null;

	MediaScannerConnection mScannerConnection;
	ArrayList<String> mPaths = new ArrayList<String>();
	boolean mConnected;
	Object mLock = new Object();

	private RetailMediaScanner(Context context) {
		mScannerConnection = new MediaScannerConnection(context, this);
	}

	/**
	 * Only the first context is kept; later callers' contexts are ignored.
	 */
	public static synchronized RetailMediaScanner getInstance(Context ctxt) {
		if (gObj == null) {
			gObj = new RetailMediaScanner(ctxt);
		}
		return gObj;
	}

	public void scanPath(String path) {
		synchronized (mLock) {
			try {
				// A scanner that disconnected since is connected again.
				if (mConnected && mScannerConnection.isConnected()) {
					mScannerConnection.scanFile(path, null);
				} else {
					// queue the path until the scanner is connected
					mPaths.add(path);
					// connect is called again for every queued path until the connection callback
					// arrives.
					mScannerConnection.connect();
				}
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "Scanner is not ready", tr);
			}
		}
	}

	@Override
	public void onMediaScannerConnected() {
		synchronized (mLock) {
			try {
				// Nothing shown clears this flag, which is why scanPath also asks the connection
				// itself.
				mConnected = true;
				if (!mPaths.isEmpty()) {
					for (String path : mPaths) {

						mScannerConnection.scanFile(path, null);

					}
					mPaths.clear();
				}
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "Scanner is not ready2", tr);
			}
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

}
