package com.samsung.dct.sta.apps;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.dct.sta.LibraryAppBase;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Store-installed apps and their uninstall / force-stop protection, as the enterprise SDK keeps it.
 */
public class AppsManager {

	/**
	 * Store apps mapped to whether their uninstallation is disabled.
	 */
	public static Map<String, Boolean> getPreventUninstallStoreApps(final Context ctx) {
		final ApplicationPolicy appPolicy = EdmPolicyUtils.getEnterpriseDeviceManager(ctx).getApplicationPolicy();
		final Map<String, Boolean> apps = new TreeMap<String, Boolean>();
		for (String pkg : getStoreApps(ctx, false)) {
			apps.put(pkg, !appPolicy.isApplicationUninstallationEnabled(pkg));
		}
		return apps;
	}

	/**
	 * Store apps (and system apps when asked) mapped to whether their force stop is disabled.
	 */
	public static Map<String, Boolean> getPreventForcestopStoreApps(final Context ctx, final boolean includeSystem) {
		final ApplicationPolicy appPolicy = EdmPolicyUtils.getEnterpriseDeviceManager(ctx).getApplicationPolicy();
		final Method method = getForceStopMethod(appPolicy);
		final Map<String, Boolean> apps = new TreeMap<String, Boolean>();
		for (String pkg : getStoreApps(ctx, includeSystem)) {
			apps.put(pkg, isForceStopDisabled(appPolicy, method, pkg));
		}
		return apps;
	}

	/**
	 * The config's prevent_force_stop apps plus every installed app whose force stop is disabled
	 * (as set on the force-stop screen).
	 */
	public static Set<String> getPreventForceStopApps(final Context ctx) {
		final Set<String> apps = new HashSet<String>();
		final List<String> configApps = ConfigSettings.instance(ctx).getPreventForceStopApps();
		if (configApps != null) {
			apps.addAll(configApps);
		}
		final ApplicationPolicy appPolicy = EdmPolicyUtils.getEnterpriseDeviceManager(ctx).getApplicationPolicy();
		final Method method = getForceStopMethod(appPolicy);
		for (ApplicationInfo info : ctx.getPackageManager().getInstalledApplications(0)) {
			if (isForceStopDisabled(appPolicy, method, info.packageName)) {
				apps.add(info.packageName);
			}
		}
		return apps;
	}

	/**
	 * Non-system apps installed by a store (they have an installer package), other than this app
	 * and the apps of the demo content; system apps too when includeSystem.
	 */
	private static List<String> getStoreApps(final Context ctx, final boolean includeSystem) {
		final PackageManager pm = ctx.getPackageManager();
		final List<String> contentApps = InstallInfoFromObb.getInstalledApks(ctx);
		final List<String> apps = new ArrayList<String>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			final String pkg = info.packageName;
			final boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (pkg.equals(ctx.getPackageName()) || contentApps.contains(pkg)) {
				continue;
			}
			if (system ? includeSystem : pm.getInstallerPackageName(pkg) != null) {
				apps.add(pkg);
			}
		}
		return apps;
	}

	/**
	 * Reached by reflection, as EdmPolicyUtils does.
	 */
	private static Method getForceStopMethod(final ApplicationPolicy appPolicy) {
		return ReflectionUtils.getMethod(appPolicy, "isApplicationForceStopDisabled",
				new Class[] {String.class, int.class, boolean.class});
	}

	private static boolean isForceStopDisabled(final ApplicationPolicy appPolicy, final Method method, final String pkg) {
		return method != null && Boolean.TRUE.equals(ReflectionUtils.invokeMethod(appPolicy, method,
				new Object[] {pkg, LibraryAppBase.myUserId, false}));
	}
}
