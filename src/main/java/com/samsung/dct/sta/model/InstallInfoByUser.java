package com.samsung.dct.sta.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps the shop staff installed: the non-system packages on the device that are neither this app
 * nor installed from the content (InstallInfoFromObb).
 */
public class InstallInfoByUser {

	public static List<String> getInstalledApks(Context ctx) {
		List<String> fromObb = InstallInfoFromObb.getInstalledApks(ctx);
		List<String> apps = new ArrayList<String>();
		for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			if (!info.packageName.equals(ctx.getPackageName()) && !fromObb.contains(info.packageName)) {
				apps.add(info.packageName);
			}
		}
		return apps;
	}
}
