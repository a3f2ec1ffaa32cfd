/*
 * Immutable holder of one app's identity; toString is its only behaviour.
 */
package com.samsung.dct.sta.reporting.model;

/**
 * An app's name, package and version.
 */
public class AppInfo {
	private final String mName;
	private final String mPackageName;
	private final String mVersionName;
	private final int mVersionCode;

	public AppInfo(String name, String packageName, String versionName, int versionCode) {
		mName = name;
		mPackageName = packageName;
		mVersionName = versionName;
		mVersionCode = versionCode;
	}

	/** For example "Retail Mode 1.0 (1) - com.example.retail". */
	@Override
	public String toString() {
		// A null field prints as "null" through string concatenation instead of throwing.
		return mName + " " + mVersionName + " (" + mVersionCode + ") - " + mPackageName;
	}
}
