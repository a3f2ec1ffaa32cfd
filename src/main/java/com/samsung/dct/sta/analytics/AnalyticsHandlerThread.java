package com.samsung.dct.sta.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.samsung.dct.sta.storage.RMDatabaseHelper;
import com.samsung.dct.sta.utils.Log;

/**
 * Collects user sessions for the analytics report. Messages to its handler: 1 starts the log
 * collection of a session, 2 stops it and stores the session (start, end, input count) in
 * retailmode.db until AnalyticsIntentService sends it, 3 is one input event (from
 * InputHandlerThread) counted in the open session.
 */
public class AnalyticsHandlerThread extends HandlerThread {
	private static final String LOG_TAG = "AnalyticsHandlerThread";
	static final String TABLE_SESSIONS = "analytics_sessions";
	public static final int MSG_START_LOG_COLLECTION = 1;
	public static final int MSG_STOP_LOG_COLLECTION = 2;
	private static final int MSG_INPUT_EVENT = 3;

	private static volatile boolean sLogCollectionStarted = false;

	private final Context mContext;
	private Handler mHandler;
	private Handler mInputHandler;
	/** Start time of the open session, 0 when none is open. */
	private long mSessionStart = 0;
	private int mInputCount = 0;

	public AnalyticsHandlerThread(String name, Context context) {
		super(name);
		mContext = context.getApplicationContext();
	}

	/** True once the log collection of a session has been started in this process. */
	public static boolean isLogCollectionStarted() {
		return sLogCollectionStarted;
	}

	/** The handler of this thread; call after start(). */
	public synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onMessage(msg.what);
				}
			};
		}
		return mHandler;
	}

	/** The input thread's handler, which forwards input events here. */
	public void setInputHandler(Handler handler) {
		mInputHandler = handler;
	}

	private void onMessage(int what) {
		switch (what) {
		case MSG_START_LOG_COLLECTION:
			if (mSessionStart == 0) {
				mSessionStart = System.currentTimeMillis();
				mInputCount = 0;
				sLogCollectionStarted = true;
				Log.d(LOG_TAG, "Log collection started");
			}
			break;
		case MSG_STOP_LOG_COLLECTION:
			if (mSessionStart != 0) {
				storeSession(mSessionStart, System.currentTimeMillis(), mInputCount);
				mSessionStart = 0;
			}
			break;
		case MSG_INPUT_EVENT:
			if (mSessionStart != 0) {
				mInputCount++;
			}
			break;
		default:
			Log.w(LOG_TAG, "Unknown message " + what);
		}
	}

	private void storeSession(long start, long end, int inputCount) {
		ContentValues cv = new ContentValues();
		cv.put("start_time", start);
		cv.put("end_time", end);
		cv.put("input_count", inputCount);
		if (RMDatabaseHelper.getInstance(mContext).insertValuesNoUpdate(TABLE_SESSIONS, cv) == -1) {
			Log.e(LOG_TAG, "Storing the session failed");
		} else {
			Log.d(LOG_TAG, "Session stored: " + (end - start) + " ms, " + inputCount + " inputs");
		}
	}
}
