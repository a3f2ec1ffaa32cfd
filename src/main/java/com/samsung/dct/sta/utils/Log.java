/*
 * Thin static front over android.util.Log: each level method forwards its arguments unchanged, and
 * printFSMemory logs disk space for two locations at info level under the tag "Log".
 */
package com.samsung.dct.sta.utils;

import android.os.Environment;

import java.io.File;

/**
 * Logging front over android.util.Log. t (trace) and s (SQL statements) log at verbose level.
 */
public class Log {
	private static final String LOG_TAG = "Log";

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		android.util.Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}

	/**
	 * Trace and SQL messages share the verbose level with v, so only the tag or the text tells
	 * them apart.
	 */
	public static void t(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void s(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	/**
	 * Logs the free and total space of the data partition and of the external storage.
	 */
	public static void printFSMemory() {
		printSpace("data", Environment.getDataDirectory());
		printSpace("external", Environment.getExternalStorageDirectory());
	}

	private static void printSpace(String name, File dir) {
		// Shifting right by 20 divides bytes by 1,048,576 and drops the remainder, so
		// 3,221,225,472 free bytes log as 3072 MB.
		i(LOG_TAG, String.format("%s %s: free %d MB of %d MB", name, dir.getPath(),
				dir.getFreeSpace() >> 20, dir.getTotalSpace() >> 20));
	}
}
