package com.samsung.dct.sta.utils;

import java.util.Collections;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Package helpers.
 */
public class AppUtils {

	public static boolean isSystemApp(ApplicationInfo info) {
		return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
	}

	/** Removes the package silently through the enterprise application policy. */
	public static void uninstallPackage(Context ctxt, String packageName) {
		EdmPolicyUtils.uninstallApps(ctxt, Collections.singletonList(packageName));
	}
}
