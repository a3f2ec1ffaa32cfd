package com.samsung.dct.sta.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.dct.sta.reporting.model.AppInfo;

/**
 * App facts for the reports and the device info screen.
 */
public class AppAnalytics {

	/** This app's label, package and version. */
	public static AppInfo getRetailModeAppInfo(Context ctxt) throws PackageManager.NameNotFoundException {
		PackageManager pm = ctxt.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(ctxt.getPackageName(), 0);
		return new AppInfo(pm.getApplicationLabel(pi.applicationInfo).toString(), pi.packageName,
				pi.versionName, pi.versionCode);
	}
}
