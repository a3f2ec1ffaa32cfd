/*
 * A lazily created singleton over the content_info preferences, built on the application context
 * so that it never holds an activity.
 */
package com.samsung.dct.sta;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The versions of the installed content, kept in the "content_info" preferences that StaUtils reads.
 */
public class StaSettings {

	private static StaSettings instance;

	private final SharedPreferences mPrefs;

	private StaSettings(Context ctxt) {
		mPrefs = ctxt.getSharedPreferences("content_info", Context.MODE_PRIVATE);
	}

	public static synchronized StaSettings getInstance(Context ctxt) {
		if (instance == null) {
			instance = new StaSettings(ctxt.getApplicationContext());
		}
		return instance;
	}

	public void setMainVersion(int version) {
		// commit writes synchronously, so a reader on another thread sees the new value once the
		// setter has returned.
		mPrefs.edit().putInt("apkxVersion", version).commit();
	}

	public void setPatchVersion(int version) {
		mPrefs.edit().putInt("apkxPatchVersion", version).commit();
	}

	public void setSideloaded(boolean sideloaded) {
		mPrefs.edit().putBoolean("sideloaded", sideloaded).commit();
	}
}
