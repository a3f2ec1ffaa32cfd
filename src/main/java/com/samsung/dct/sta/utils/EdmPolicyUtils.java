/*
 * Static helpers apply enterprise-SDK device policies: they enable, disable, uninstall and
 * force-stop apps, toggle hardware keys, the status bar, airplane mode and the pen-related
 * features, and edit the force-stop and clear-data block lists. Most public entry points come in
 * pairs. One overload takes a Context, fetches the EnterpriseDeviceManager from the system service
 * and passes its ApplicationPolicy to the other overload, which takes that policy so a caller can
 * reuse it across many packages. Many setters first compare getEnterpriseSdkVer against a list of
 * older versions and skip their work on those. They then read the current state and write only
 * when it differs from the request. Most paths log failures instead of throwing them, so callers
 * learn of them only through a boolean result or the log, and no state is kept between calls
 * beyond the log tag.
 */
package com.samsung.dct.sta.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.samsung.dct.sta.LibraryAppBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EdmPolicyUtils {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String LOG_TAG = "EdmPolicyUtils";

    /**
     * Maps the flag onto setEnableApplication or setDisableApplication, and a false return from
     * either is only logged. An exception from the policy object propagates, so the caller's catch
     * blocks skip every later update inside the same try.
     */
    private static void updateApplicationState(EnterpriseDeviceManager edm, String packageName, boolean state) throws Exception {
        if (state) {
            boolean ret = edm.getApplicationPolicy().setEnableApplication(packageName);
            if (ret) {
                Log.d(LOG_TAG, "Updated " + packageName + " - " + state);
            } else {
                Log.e(LOG_TAG, "Failed to update " + packageName + " - " + state);
            }
        } else {
            boolean ret = edm.getApplicationPolicy().setDisableApplication(packageName);
            if (ret) {
                Log.d(LOG_TAG, "Updated " + packageName + " - " + state);
            } else {
                Log.e(LOG_TAG, "Failed to update " + packageName + " - " + state);
            }
        }
    }

    /**
     * Returns the policy service, or null if the lookup throws any Throwable, Errors included.
     * allowMultiWindowMode is the only caller in this class that tests the result for null before
     * using it.
     */
    public static EnterpriseDeviceManager getEnterpriseDeviceManager(Context appContext) {
        EnterpriseDeviceManager edm = null;
        try {
            edm = (EnterpriseDeviceManager)appContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "get EDM Failure.", e);
        }
        return edm;
    }

    /**
     * Returns true only when KioskMode accepted the change. A missing service, one of the four
     * refused SDK versions, a rejected call or any caught exception all give false.
     */
    public static boolean allowMultiWindowMode(final Context ctxt, boolean allow) {
        Log.i(LOG_TAG, "allowMultiWindowMode - " + allow);
        boolean retVal = false;

        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(ctxt);
            // Without a manager there is no SDK version to check, so failure is reported at once.
            if (null == edm) {
                return false;
            }

            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            // Versions are compared by identity, so only these four exact constants are refused,
            // and every other version goes on to the KioskMode call.
            if (version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
                version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
                version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ||
                version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3) {
                Log.i(LOG_TAG, "this platform does not support enable/disable multi window");
                return false;
            }

            // KioskMode comes from the Context, not from edm, which is used here only for the
            // version check.
            KioskMode kioskModeService = KioskMode.getInstance(ctxt);
            retVal = kioskModeService.allowMultiWindowMode(allow);
            if (!retVal) {
                Log.e(LOG_TAG, "Failed to enable/disable multiwindow - " + allow);
            }
        } catch (NoSuchMethodError e) {
            Log.e(LOG_TAG, "allowMultiWindowMode is not supported");
        } catch (Exception e) {
            Log.e(LOG_TAG, "allowMultiWindowMode.Exception - " + e);
        }

        return retVal;
    }

    /**
     * Fetches the ApplicationPolicy once and reuses it for the whole list. Any exception,
     * including one raised partway through the loop, is logged and ends processing, so packages
     * after the failing one stay as they were.
     */
    public static void disableApps(final Context ctxt, final java.util.List<String>  appsToDisable) {
        try {
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager)ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            disableApps(appPolicy, appsToDisable);
        } catch (Exception e) {
            Log.e(LOG_TAG, "disableApps.Exception - " + e);
        }
    }

    /**
     * Disables packages in list order, one disableApp call each. An empty list does nothing.
     */
    public static void disableApps(ApplicationPolicy appPolicy, final java.util.List<String>  appsToDisable) {
        for (String app : appsToDisable) {
            disableApp(appPolicy, app);
        }
    }

    /**
     * Array form of the list overload with the same per-package steps.
     */
    public static void disableApps(ApplicationPolicy appPolicy, final String[] appsToDisable) {
        for (String app : appsToDisable) {
            disableApp(appPolicy, app);
        }
    }

    /**
     * Turns the package's application state off through a one-element array, then applies
     * setApplicationInstallationDisabled, and enableApp reverses both steps in the same order.
     * Neither return value is checked, so the log line is written even if the policy refused.
     */
    public static void disableApp(ApplicationPolicy appPolicy, String app) {
        appPolicy.setApplicationStateList(new String[]{app} , false);
        appPolicy.setApplicationInstallationDisabled(app);
        Log.i(LOG_TAG, "disable app: " + app);
    }

    /**
     * Mirror of the Context overload of disableApps: one ApplicationPolicy for the whole list, and
     * the first exception ends the loop and is logged.
     */
    public static void enableApps(final Context ctxt, final java.util.List<String>  appsToEnable) {
        try {
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager)ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            enableApps(appPolicy, appsToEnable);
        } catch (Exception e) {
            Log.e(LOG_TAG, "disableApps.Exception - " + e);
        }
    }

    /**
     * Enables packages in list order, one enableApp call each; the array overload below does the
     * same for a String[].
     */
    public static void enableApps(ApplicationPolicy appPolicy, final java.util.List<String>  appsToEnable) {
        for (String app : appsToEnable) {
            enableApp(appPolicy, app);
        }
    }

    public static void enableApps(ApplicationPolicy appPolicy, final String[] appsToEnable) {
        for (String app : appsToEnable) {
            enableApp(appPolicy, app);
        }
    }

    /**
     * Restores the application state, then calls setApplicationInstallationEnabled, undoing
     * disableApp step for step; return values are not checked.
     */
    public static void enableApp(ApplicationPolicy appPolicy, String app) {
        appPolicy.setApplicationStateList(new String[]{app} , true);
        appPolicy.setApplicationInstallationEnabled(app);
        Log.i(LOG_TAG, "enable app: " + app);
    }

    /**
     * The flag picks enableApp or disableApp, so a call with enable false disables the one package
     * just as disableApps would with a single-entry list. Exceptions are logged, not thrown.
     */
    public static void enableApp(Context ctxt, String app, boolean enable) {
        try {
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager)ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            if (enable) {
                enableApp(appPolicy, app);
            } else {
                disableApp(appPolicy, app);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "disableApps.Exception - " + e);
        }
    }

    /**
     * Uninstalls each listed package through one ApplicationPolicy, and the first exception ends
     * the loop and is logged.
     */
    public static void uninstallApps(final Context ctxt, final java.util.List<String>  appsToUninstall) {
        try {
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager)ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            uninstallApps(appPolicy, appsToUninstall);
        } catch (Exception e) {
            Log.e(LOG_TAG, "uninstallApps.Exception - " + e);
        }
    }

    /**
     * Processes packages in order, one uninstallApp call each. The array overload below behaves
     * the same way.
     */
    public static void uninstallApps(ApplicationPolicy appPolicy, final java.util.List<String>  appsToUninstall) {
        for (String app : appsToUninstall) {
            uninstallApp(appPolicy, app);
        }
    }

    public static void uninstallApps(ApplicationPolicy appPolicy, final String[] appsToUninstall) {
        for (String app : appsToUninstall) {
            uninstallApp(appPolicy, app);
        }
    }

    /**
     * Ends in one of three ways. A package that is not installed gets
     * setApplicationInstallationDisabled. An installed package is passed to uninstallApplication.
     * If that call reports false, the package's state is turned off instead, and in that case
     * installation is not disabled.
     */
    public static void uninstallApp(ApplicationPolicy appPolicy, String app) {
        if (!appPolicy.isApplicationInstalled(app)) {
            Log.i(LOG_TAG, "stillApplicationUninstalled:  - " + app);
            appPolicy.setApplicationInstallationDisabled(app);
        } else {
            boolean ret = appPolicy.uninstallApplication(app, false);
            if(!ret) {
                // Fallback when removal is refused: the package remains installed but its
                // application state is set to disabled.
                appPolicy.setApplicationStateList(new String[]{app} , false);
                Log.i(LOG_TAG, "Application disabled :  - " + app);
            } else {
                Log.i(LOG_TAG, "Application removed :  - " + app);
            }
        }
    }

    /**
     * Wipes recent tasks where the SDK version allows it, then stops the top package of each
     * running task unless that package is kept. The kept set always holds this app's own package,
     * so the caller never stops itself. It also holds preventStop and demoPackageName when they
     * are non-null. Example: own package p, preventStop {a} and demo b give {p, a, b}, and a task
     * topped by c is stopped unless cannotStop reports c as protected.
     */
    public static void wipeRecentTasks(Context appContext, final String demoPackageName, final String[] preventStop) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) appContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            // On versions 2, 2.1 and 2.2 only the wipe is skipped, with a warning. The
            // task-stopping pass below runs for every version.
            if(version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
            version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
            version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) {
            Log.w(LOG_TAG, "this platform does not support wipeRecentTask");
        } else {
            KioskMode kioskModeService = KioskMode.getInstance(appContext);

            // A SecurityException from the wipe is logged and swallowed so the task-stopping pass
            // still runs.
            try {
                Log.t(LOG_TAG, "Wipe recent task");
                kioskModeService.wipeRecentTasks();
            } catch (SecurityException se) {
                Log.e(LOG_TAG, "SecurityException: " + se);
            }
        }

        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 50 running tasks are examined, and tasks past that count are not stopped.
        List<RunningTaskInfo> tasks = am.getRunningTasks(50);
        ApplicationPolicy ap = edm.getApplicationPolicy();
        // A HashSet gives a constant-time membership test per task and absorbs duplicates among
        // the three sources.
        Set<String> preventStopApp = new HashSet<String>();
        preventStopApp.add(appContext.getPackageName());
        if(preventStop != null) {
            for(String ps : preventStop)
                preventStopApp.add(ps);
        }

        if(demoPackageName != null)
            preventStopApp.add(demoPackageName);

        Method stopMethod = null;
        // SDK_INT decides which isApplicationForceStopDisabled signature is looked up. cannotStop
        // builds its argument array with the same KITKAT test, so the two branches must change
        // together or the reflective call gets the wrong number of arguments.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            stopMethod = ReflectionUtils.getMethod(ap, "isApplicationForceStopDisabled"
                    , new Class[] {String.class , int.class , boolean.class});
        }else {
            stopMethod = ReflectionUtils.getMethod(ap, "isApplicationForceStopDisabled"
                    , new Class[] {String.class , boolean.class});
        }

        // stopApp runs once per task, so a package on top of two tasks is stopped twice. A package
        // is stopped only when it is outside the kept set and cannotStop returns false.
        for (RunningTaskInfo info : tasks) {
            if (!preventStopApp.contains(info.topActivity.getPackageName()) &&
                !cannotStop(ap, stopMethod, info.topActivity.getPackageName())) {
                Log.i(LOG_TAG, "Stop App = " + info.topActivity.getPackageName());
                ap.stopApp(info.topActivity.getPackageName());
            }
        }
    }

    /**
     * Reports whether the policy marks the package as not force-stoppable, by invoking the method
     * resolved in wipeRecentTasks. A null method yields false, and every package outside the kept
     * set is then treated as stoppable.
     */
    private static boolean cannotStop(ApplicationPolicy appPolicy, Method method, String packageName) {
        if (method == null) {
            return false;
        }

        boolean ret = false;
        try {
            Object[] args = null;
            // The arguments must match the signature chosen in wipeRecentTasks. On KITKAT and
            // later they are the package, LibraryAppBase.myUserId and false; earlier they are the
            // package and false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                args = new Object[] { packageName , LibraryAppBase.myUserId , false};
            }else {
                args = new Object[] { packageName , false};
            }

            // The cast and unboxing run before ret is assigned, so a null or non-Boolean result
            // throws into the catch and ret stays false.
            ret = (Boolean) ReflectionUtils.invokeMethod(appPolicy, method, args);
            if (ret) {
                Log.d(LOG_TAG, packageName + " cannot be stopped forcibly");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "cannotStop.Exception - " + e);
        }

        return ret;
    }

    /**
     * Fetches the ApplicationPolicy and delegates. Only the inner policy call is wrapped in a
     * catch; an exception while getting the service reaches the caller.
     */
    public static void disableUninstallation(Context appContext, String pkgName) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) appContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy ap = edm.getApplicationPolicy();
        disableUninstallation(ap, pkgName);
    }

    /**
     * Any exception from the policy is logged with its stack trace and not rethrown, so callers
     * cannot tell whether the block took effect.
     */
    public static void disableUninstallation(ApplicationPolicy appPolicy, String pkgName) {
        try {
            appPolicy.setApplicationUninstallationDisabled(pkgName);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Reverse of disableUninstallation with the same split: only the policy call itself is
     * guarded.
     */
    public static void enableUninstallation(Context appContext, String pkgName) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) appContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy ap = edm.getApplicationPolicy();
        enableUninstallation(ap, pkgName);
    }

    /**
     * Exceptions are logged with their stack trace and dropped, as in disableUninstallation.
     */
    public static void enableUninstallation(ApplicationPolicy appPolicy, String pkgName) {
        try {
            appPolicy.setApplicationUninstallationEnabled(pkgName);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Reads the current home-key state and writes only when it differs, so repeating a call causes
     * no second policy write. The inner catches cover SecurityException,
     * UnsupportedOperationException and NoSuchMethodError; the last is an Error that the outer
     * catch (Exception) would not take. A null manager makes getRestrictionPolicy throw
     * NullPointerException, which the outer catch logs.
     */
    public static void enableHomeKey(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable HomeKey - " + enable);
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);

            try {
                boolean isEnabled = edm.getRestrictionPolicy().isHomeKeyEnabled();
                Log.d(LOG_TAG, "HomeKey enabled? - " + isEnabled);
                if (isEnabled != enable) {
                    boolean ret = edm.getRestrictionPolicy().setHomeKeyState(enable);
                    if (ret) {
                        Log.d(LOG_TAG, "Updated HomeKey allow/disallow - " + enable);
                    } else {
                        Log.e(LOG_TAG, "Failed to update HomeKey restriction - " + enable);
                    }
                }
            } catch (SecurityException se) {
                Log.e(LOG_TAG, "SecurityException: " + se);
            } catch (NoSuchMethodError e) {
                Log.e(LOG_TAG, "NoSuchMethodError: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow HomeKey failure", e);
        }
    }

    /**
     * Same read-compare-write steps as enableHomeKey, but refused on the six versions listed
     * below, 2 through 4_0_1, where only a debug line is logged and nothing changes.
     */
    public static void enableAirplaneMode(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable AirplaneMode - " + enable);
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_0_1) {
                Log.d(LOG_TAG, "AirplaneMode enable/disable is not supported");
            } else {
                try {
                    boolean crtAirplaneModeAllowed = edm.getRestrictionPolicy().isAirplaneModeAllowed();
                    Log.d(LOG_TAG, "AirplaneMode allowed? - " + crtAirplaneModeAllowed);
                    if (crtAirplaneModeAllowed != enable) {
                        boolean ret = edm.getRestrictionPolicy().allowAirplaneMode(enable);
                        if (ret) {
                            Log.d(LOG_TAG, "Updated AirplaneMode allow/disallow - " + enable);
                        } else {
                            Log.e(LOG_TAG, "Failed to update AirplaneMode restriction - " + enable);
                        }
                    }
                } catch (SecurityException se) {
                    Log.e(LOG_TAG, "SecurityException: " + se);
                } catch (NoSuchMethodError e) {
                    Log.e(LOG_TAG, "NoSuchMethodError: " + e);
                } catch (UnsupportedOperationException e) {
                    Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow AirplaneMode failure", e);
        }
    }

    /**
     * Controls the recent-apps key through KioskMode's hardware-key calls instead of the
     * RestrictionPolicy, and is skipped on versions 2, 2.1 and 2.2.
     */
    public static void enableRecentAppsKey(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable RecentAppsKey - " + enable);
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) {
                Log.d(LOG_TAG, "RecentAppsKey enable/disable is not supported");
            } else {
                try {
                    KioskMode kioskMode = KioskMode.getInstance(appContext);
                    boolean crtRecentAppsAllowed = kioskMode.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH);
                    Log.d(LOG_TAG, "RecentAppsKey allowed? - " + crtRecentAppsAllowed);
                    if (crtRecentAppsAllowed != enable) {
                        List<Integer> targetHWKeys = new ArrayList<Integer>();
                        targetHWKeys.add(KeyEvent.KEYCODE_APP_SWITCH);
                        List<Integer> updatedHWKeys = kioskMode.allowHardwareKeys(targetHWKeys, enable);
                        // The list from allowHardwareKeys is treated as the keys that were
                        // updated, so success means KEYCODE_APP_SWITCH is in it. Example: a
                        // request for that one key that comes back as an empty list is logged as a
                        // failure.
                        boolean success = updatedHWKeys.contains(KeyEvent.KEYCODE_APP_SWITCH);
                        if (success) {
                            Log.d(LOG_TAG, "Updated RecentAppsKey enable/disable - " + enable);
                        } else {
                            Log.e(LOG_TAG, "Failed to update RecentAppsKey restriction - " + enable);
                        }
                    }
                } catch (SecurityException se) {
                    Log.e(LOG_TAG, "SecurityException: " + se);
                } catch (NoSuchMethodError e) {
                    Log.e(LOG_TAG, "NoSuchMethodError: " + e);
                } catch (UnsupportedOperationException e) {
                    Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow RecentAppsKey failure", e);
        }
    }

    /**
     * Toggles status-bar expansion with the same version gate as enableRecentAppsKey and the same
     * read-compare-write steps, writing nothing when the current value already matches.
     */
    public static void enableStatusBar(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable StatusBar");
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) {
                Log.d(LOG_TAG, "StatusBar enable/disable is not supported");
            } else {
                try {
                    boolean crtStatusBarExpansionAllowed = edm.getRestrictionPolicy().isStatusBarExpansionAllowed();
                    Log.d(LOG_TAG, "StatusBarExpansion allowed? - " + crtStatusBarExpansionAllowed);
                    if (crtStatusBarExpansionAllowed != enable) {
                        boolean ret = edm.getRestrictionPolicy().allowStatusBarExpansion(enable);
                        if (ret) {
                            Log.d(LOG_TAG, "Updated StatusBarExpansion allow/disallow - " + enable);
                        } else {
                            Log.e(LOG_TAG, "Failed to update StatusBarExpansion restriction - " + enable);
                        }
                    }
                } catch (SecurityException se) {
                    Log.e(LOG_TAG, "SecurityException: " + se);
                } catch (NoSuchMethodError e) {
                    Log.e(LOG_TAG, "NoSuchMethodError: " + e);
                } catch (UnsupportedOperationException e) {
                    Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow StatusBar failure", e);
        }
    }

    /**
     * Toggles the task manager through KioskMode and sets the application state of two packages to
     * match. The write happens when either the KioskMode flag or the control-panel package state
     * differs. The task-manager package state is not read, so if only it is out of line, nothing
     * is written.
     */
    public static void enableTaskManager(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable TaskManager");
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) {
                Log.d(LOG_TAG, "TaskManager enable/disable is not supported");
            } else {
                try {
                    KioskMode kioskMode = KioskMode.getInstance(appContext);
                    boolean crtTaskManagerAllowed = kioskMode.isTaskManagerAllowed();
                    Log.d(LOG_TAG, "TaskManager allowed? - " + crtTaskManagerAllowed);
                    boolean crtCtrlPanelAllowed = edm.getApplicationPolicy().getApplicationStateEnabled("com.sec.android.app.controlpanel");
                    Log.d(LOG_TAG, "ControlPanel allowed? - " + crtCtrlPanelAllowed);
                    // Example: task manager allowed true, control panel enabled false, enable
                    // true. The second test differs, so allowTaskManager(true) runs and both
                    // packages are enabled, although the kiosk flag already matched.
                    if ((crtTaskManagerAllowed != enable) || (crtCtrlPanelAllowed != enable)) {
                        boolean ret = kioskMode.allowTaskManager(enable);
                        if (ret) {
                            Log.d(LOG_TAG, "Updated TaskManager allow/disallow - " + enable);
                        } else {
                            Log.e(LOG_TAG, "Failed to update TaskManager restriction - " + enable);
                        }

                        // An exception from the first update skips the second one and is logged by
                        // the inner or outer catch, depending on its type.
                        updateApplicationState(edm, "com.sec.android.app.controlpanel", enable);
                        updateApplicationState(edm, "com.sec.android.app.taskmanager", enable);
                    }
                } catch (SecurityException se) {
                    Log.e(LOG_TAG, "SecurityException: " + se);
                } catch (NoSuchMethodError e) {
                    Log.e(LOG_TAG, "NoSuchMethodError: " + e);
                } catch (UnsupportedOperationException e) {
                    Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow TaskManager failure", e);
        }
    }

    /**
     * Sets one package's application state to match the request, reading it first so that a
     * matching state is left alone. enableSPen_PhaseA changes the same package, so whichever of
     * the two runs last decides its state.
     */
    public static void enableSFinder(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable SFinder");
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            try {
                boolean crtSFinderAllowed = edm.getApplicationPolicy().getApplicationStateEnabled("com.samsung.android.app.galaxyfinder");
                Log.d(LOG_TAG, "SFinder allowed? - " + crtSFinderAllowed);
                if (crtSFinderAllowed != enable) {
                    updateApplicationState(edm, "com.samsung.android.app.galaxyfinder", enable);
                }
            } catch (SecurityException se) {
                Log.e(LOG_TAG, "SecurityException: " + se);
            } catch (NoSuchMethodError e) {
                Log.e(LOG_TAG, "NoSuchMethodError: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow SFinder failure", e);
        }
    }

    /**
     * Calls allowMultiWindowMode first and ignores its result, so the package state below is
     * updated even when the platform refused or lacks the multi-window call.
     */
    public static void enableMWToolbar(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable MultiWindow Toolbar");
        allowMultiWindowMode(appContext, enable);
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            try {
                boolean crtMWToolbarAllowed = edm.getApplicationPolicy().getApplicationStateEnabled("com.sec.android.app.FlashBarService");
                Log.d(LOG_TAG, "MultiWindow Toolbar allowed? - " + crtMWToolbarAllowed);
                if (crtMWToolbarAllowed != enable) {
                    updateApplicationState(edm, "com.sec.android.app.FlashBarService", enable);
                }
            } catch (SecurityException se) {
                Log.e(LOG_TAG, "SecurityException: " + se);
            } catch (NoSuchMethodError e) {
                Log.e(LOG_TAG, "NoSuchMethodError: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow MultiWindow failure", e);
        }
    }

    // Advanced Restrictions parameters for SPen
    public static void enableSPen(Context appContext, boolean enable) {
        Log.t(LOG_TAG, "Enable/Disable SPen");
        try {
            // One manager is fetched and passed to every phase. If it is null, the
            // NullPointerException from getEnterpriseSdkVer is logged by the outer catch.
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();

            // The version picks the phases: 2 through 3 run A only, 4 through 5_1 run A and B, and
            // 5_2 runs A, B and C. The inner if has no final else, so a version named in none of
            // the lists runs no phase.
            if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2
                || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3) {
                enableSPen_PhaseA(appContext, enable, edm);
            } else {
                    if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4
                        || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_0_1
                        || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_1
                        || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5
                        || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_1) {
                    enableSPen_PhaseA(appContext, enable, edm);
                    enableSPen_PhaseB(appContext, enable, edm);
                } else if (version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_2) {
                    enableSPen_PhaseA(appContext, enable, edm);
                    enableSPen_PhaseB(appContext, enable, edm);
                    enableSPen_PhaseC(appContext, enable, edm);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow SPen failure", e);
        }
    }

    /**
     * Reads eight package states and, if any one differs from the request, sets all eight,
     * including those already correct. Example: seven packages enabled, one disabled and enable
     * true makes the condition hold, so all eight updateApplicationState calls run.
     */
    private static void enableSPen_PhaseA(Context appContext, boolean enable, EnterpriseDeviceManager edm) {
        Log.t(LOG_TAG, "Enable/Disable SPen - PhaseA");
        try {
            boolean crtSPenQuickMemoAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.samsung.android.quickmemo");
            Log.d(LOG_TAG, "SPen:QuickMemoAllowed allowed? - " + crtSPenQuickMemoAllowed);

            boolean crtSPenCoverMemoAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.samsung.android.covermemo");
            Log.d(LOG_TAG, "SPen:CoverMemoAllowed allowed? - " + crtSPenCoverMemoAllowed);

            boolean crtSPenRakeInAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.sec.android.app.rakein");
            Log.d(LOG_TAG, "SPen:RakeIn allowed? - " + crtSPenRakeInAllowed);

            boolean crtSPenSmartClipServiceAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.sec.android.app.SmartClipService");
            Log.d(LOG_TAG, "SPen:SmartClipServiceAllowed allowed? - " + crtSPenSmartClipServiceAllowed);

            boolean crtSPenFlashAnnotateAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.sec.spen.flashannotate");
            Log.d(LOG_TAG, "crtSPenFlashAnnotateAllowed allowed? - " + crtSPenFlashAnnotateAllowed);

            boolean crtSPenDictionaryAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.sec.android.app.dictionary");
            Log.d(LOG_TAG, "SPen:Dictionary allowed? - " + crtSPenDictionaryAllowed);

            boolean crtSPenSNoteAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.samsung.android.snote");
            Log.d(LOG_TAG, "SPen:SNote allowed? - " + crtSPenSNoteAllowed);

            boolean crtSPenSFinderAllowed = edm.getApplicationPolicy().
                    getApplicationStateEnabled("com.samsung.android.app.galaxyfinder");
            Log.d(LOG_TAG, "SPen:SFinder allowed? - " + crtSPenSFinderAllowed);

            // A false return from an update is only logged and the next package is still handled,
            // but an exception ends the sequence at that package.
            if (crtSPenQuickMemoAllowed != enable ||
                    crtSPenCoverMemoAllowed != enable ||
                    crtSPenRakeInAllowed != enable ||
                    crtSPenSmartClipServiceAllowed != enable ||
                    crtSPenFlashAnnotateAllowed != enable ||
                    crtSPenDictionaryAllowed != enable ||
                    crtSPenSNoteAllowed != enable ||
                    crtSPenSFinderAllowed != enable) {

                updateApplicationState(edm, "com.samsung.android.quickmemo", enable);
                updateApplicationState(edm, "com.samsung.android.covermemo", enable);
                updateApplicationState(edm, "com.sec.android.app.rakein", enable);
                updateApplicationState(edm, "com.sec.android.app.SmartClipService", enable);
                updateApplicationState(edm, "com.sec.spen.flashannotate", enable);
                updateApplicationState(edm, "com.sec.android.app.dictionary", enable);
                updateApplicationState(edm, "com.samsung.android.snote", enable);
                updateApplicationState(edm, "com.samsung.android.app.galaxyfinder", enable);
            }
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "SecurityException: " + se);
        } catch (NoSuchMethodError e) {
            Log.e(LOG_TAG, "NoSuchMethodError: " + e);
        } catch (UnsupportedOperationException e) {
            Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        }
    }

    /**
     * This phase holds only the share-list restriction, written only when the current value
     * differs.
     */
    private static void enableSPen_PhaseB(Context appContext, boolean enable, EnterpriseDeviceManager edm) {
        Log.t(LOG_TAG, "Enable/Disable SPen - PhaseB");
        try {
            boolean crtSPenShareListAllowed = edm.getRestrictionPolicy().isShareListAllowed();
            Log.d(LOG_TAG, "SPen:ShareList? - " + crtSPenShareListAllowed);

            if (crtSPenShareListAllowed != enable) {
                boolean ret = edm.getRestrictionPolicy().allowShareList(enable);
                if (ret) {
                    Log.d(LOG_TAG, "Updated SPen:ShareList allow/disallow - " + enable);
                } else {
                    Log.e(LOG_TAG, "Failed to update SPen:ShareList - " + enable);
                }
            }
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "SecurityException: " + se);
        } catch (NoSuchMethodError e) {
            Log.e(LOG_TAG, "NoSuchMethodError: " + e);
        } catch (UnsupportedOperationException e) {
            Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        }
    }

    /**
     * Reads three flags and, if any differs, writes all three in a fixed order. Each return is
     * checked separately, so one refusal does not stop the next write, but an exception skips
     * every write after it.
     */
    private static void enableSPen_PhaseC(Context appContext, boolean enable, EnterpriseDeviceManager edm) {
        Log.t(LOG_TAG, "Enable/Disable SPen - PhaseC");
        try {
            boolean crtSPenSmartClipboardAllowed = edm.getRestrictionPolicy().isSmartClipModeAllowed();
            Log.d(LOG_TAG, "SPen:SmartClipboard? - " + crtSPenSmartClipboardAllowed);

            KioskMode kioskMode = KioskMode.getInstance(appContext);

            boolean crtSPenAirCommandAllowed = kioskMode.isAirCommandModeAllowed();
            Log.d(LOG_TAG, "SPen:AirCommand allowed? - " + crtSPenAirCommandAllowed);

            boolean crtSPenAirViewAllowed = kioskMode.isAirViewModeAllowed();
            Log.d(LOG_TAG, "SPen:AirView allowed? - " + crtSPenAirViewAllowed);

            if (crtSPenSmartClipboardAllowed != enable ||
                    crtSPenAirCommandAllowed != enable ||
                    crtSPenAirViewAllowed != enable) {
                boolean ret = edm.getRestrictionPolicy().allowSmartClipMode(enable);
                if (ret) {
                    Log.d(LOG_TAG, "Updated SPen:SmartClipboard allow/disallow - " + enable);
                } else {
                    Log.e(LOG_TAG, "Failed to update SPen:SmartClipboard - " + enable);
                }

                // ret is reused for each write; its earlier value has already been logged, so no
                // result carries over between the three calls.
                ret = kioskMode.allowAirCommandMode(enable);
                if (ret) {
                    Log.d(LOG_TAG, "Updated SPen:AirCommand allow/disallow - " + enable);
                } else {
                    Log.e(LOG_TAG, "Failed to update SPen:AirCommand - " + enable);
                }

                ret = kioskMode.allowAirViewMode(enable);
                if (ret) {
                    Log.d(LOG_TAG, "Updated SPen:AirView allow/disallow - " + enable);
                } else {
                    Log.e(LOG_TAG, "Failed to update SPen:AirView - " + enable);
                }
            }
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "SecurityException: " + se);
        } catch (NoSuchMethodError e) {
            Log.e(LOG_TAG, "NoSuchMethodError: " + e);
        } catch (UnsupportedOperationException e) {
            Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        }
    }

    // Application Force-stop
    public static boolean setApplicationForceStopDisable(Context appContext, final String pkgName, boolean disable) {
        // A null name returns false before anything is touched. Otherwise the name goes into a
        // one-element list so the list overload does all the work.
        if (pkgName == null) {
            return false;
        }
        java.util.List<String> pkgNames = new java.util.ArrayList<String>();
        pkgNames.add(pkgName);
        Log.d(LOG_TAG, "setApplicationForceStopDisable : " + disable + ", " + pkgName);
        return setApplicationForceStopDisable(appContext, pkgNames, disable);
    }
    /**
     * Adds the packages to, or removes them from, the force-stop block list and then the
     * clear-data block list. Versions 2, 2.1 and 2.2 return true without changing anything, so a
     * true result does not prove the lists were changed.
     */
    public static boolean setApplicationForceStopDisable(Context appContext, final java.util.List<String> pkgNames, boolean disable) {
        boolean ret = true;
        if (pkgNames == null) {
            return false;
        }

        EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
        EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
        if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
            || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
            || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ) {
            Log.w(LOG_TAG, "this platform does not supprot ForceStopBlackList - " + version);
            return ret;
        }

        // ForceStop BlackList
        final ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
        try {
            if (disable) {
                ret = applicationPolicy.addPackagesToForceStopBlackList(pkgNames);
            } else {
                ret = applicationPolicy.removePackagesFromForceStopBlackList(pkgNames);
            }
            // The clear-data list is changed with the same flag as the force-stop list. The result
            // is true only when both list calls report success.
            ret &= setApplicationClearDataDisable(applicationPolicy, pkgNames, disable);
        } catch (SecurityException se) {
            // Only the force-stop calls can land here, since the clear-data helper catches its own
            // SecurityException and returns false.
            ret = false;
            Log.e(LOG_TAG, "SecurityException: " + se);
        }
        return ret;
    }
    /**
     * Single-package front for the list overload, with the same null check and one-element list.
     */
    public static boolean setApplicationClearDataDisable(Context appContext, final String pkgName, boolean disable) {
        if (pkgName == null) {
            return false;
        }
        java.util.List<String> pkgNames = new java.util.ArrayList<String>();
        pkgNames.add(pkgName);
        Log.d(LOG_TAG, "setApplicationClearDataDisable : " + disable + ", " + pkgName);
        return setApplicationClearDataDisable(appContext, pkgNames, disable);
    }
    /**
     * Changes only the clear-data block list, behind the same version gate as the force-stop
     * setter: 2, 2.1 and 2.2 return true with nothing changed.
     */
    public static boolean setApplicationClearDataDisable(Context appContext, final java.util.List<String> pkgNames, boolean disable) {
        boolean ret = true;
        if (pkgNames == null) {
            return false;
        }

        EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
        EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
        if (   version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2
            || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1
            || version == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ) {
            Log.w(LOG_TAG, "this platform does not supprot ForceStopBlackList - " + version);
            return ret;
        }

        final ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
        try {
            ret = setApplicationClearDataDisable(applicationPolicy, pkgNames, disable);
        } catch (SecurityException se) {
            ret = false;
            Log.e(LOG_TAG, "SecurityException: " + se);
        }
        return ret;
    }
    /**
     * Starts from false, so a caught SecurityException returns false just as a null list does, and
     * only the add or remove call's own result can make it true.
     */
    public static boolean setApplicationClearDataDisable(final ApplicationPolicy applicationPolicy, final java.util.List<String> pkgNames, boolean disable) {
        boolean ret = false;
        if (pkgNames == null) {
            return false;
        }

        // ClearData BlackList
        try {
            if (disable) {
                ret = applicationPolicy.addPackagesToClearDataBlackList(pkgNames);
            } else {
                ret = applicationPolicy.removePackagesFromClearDataBlackList(pkgNames);
            }
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "SecurityException: " + se);
        }
        return ret;
    }

}
