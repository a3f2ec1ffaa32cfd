/*
 * Returns the device's apps to the state recorded at backup. The package snapshot lives both in
 * mPackages and in the preferences, so onRestore reloads it through initManager after
 * deinitManager or a process restart. Uninstalling compares the current installed set with that
 * snapshot, while wiping and relaunching depend only on ConfigSettings and StaUtils.
 */
package com.samsung.dct.sta.manager;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.StaUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts the apps back to the demo state. onBackup records the installed packages (preferences
 * "app_backup", key "packages"); onRestore uninstalls, with use_delete_apks, every package
 * installed since, wipes the data of the configured must-wipe apps that are not prevent-wipe
 * apps, through the enterprise SDK, and brings the demo app back to the front.
 */
public class AppRestoreManager extends RestoreManager {
    private static final String LOG_TAG = "AppRestoreManager";
    private static final String PREFS_NAME = "app_backup";
    private static final String KEY_PACKAGES = "packages";

    /**
     * Package names from the last backup; null means no snapshot is available, which makes
     * onRestore skip uninstalling.
     */
    private Set<String> mPackages;

    public AppRestoreManager(Context context) {
        super(context);
    }

    @Override
    public void initManager() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> packages = prefs.getStringSet(KEY_PACKAGES, null);
        // Copied into a new HashSet because the set returned by getStringSet must not be modified;
        // null is kept so a missing snapshot stays detectable.
        mPackages = (packages != null) ? new HashSet<String>(packages) : null;
    }

    @Override
    public void deinitManager() {
        mPackages = null;
    }

    private Set<String> getInstalledPackages() {
        Set<String> packages = new HashSet<String>();
        // Flag 0 asks only for basic PackageInfo; only packageName is used.
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    @Override
    public void onBackup() {
        mPackages = getInstalledPackages();
        // commit writes synchronously, so the snapshot is stored before onBackup returns.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_PACKAGES, mPackages).commit();
    }

    @Override
    public void onRestore() {
        if (mPackages == null) {
            // Reloads the snapshot; it stays null if onBackup never ran.
            initManager();
        }
        ApplicationPolicy appPolicy = ((EnterpriseDeviceManager) mContext
                .getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE)).getApplicationPolicy();
        ConfigSettings cfg = ConfigSettings.instance(mContext);

        if (cfg.useDeleteAPKS() && mPackages != null) {
            Set<String> added = getInstalledPackages();
            // Set difference, e.g. snapshot {a,b} and now {a,b,c} leaves {c}; this app's own
            // package is then dropped so it never uninstalls itself.
            added.removeAll(mPackages);
            added.remove(mContext.getPackageName());
            for (String pkg : added) {
                // Called before each uninstall; the uninstall result is only logged, so one
                // failure does not stop the loop.
                EdmPolicyUtils.enableUninstallation(appPolicy, pkg);
                boolean ret = appPolicy.uninstallApplication(pkg, false);
                Log.i(LOG_TAG, "uninstall " + pkg + " - " + ret);
            }
        }

        List<String> mustWipe = cfg.getMustWipeApps();
        if (mustWipe != null) {
            // The set drops duplicates; with must-wipe {x,y} and prevent-wipe {y} only x is wiped.
            Set<String> wipe = new HashSet<String>(mustWipe);
            List<String> preventWipe = cfg.getPreventWipeApps();
            if (preventWipe != null) {
                wipe.removeAll(preventWipe);
            }
            for (String pkg : wipe) {
                Log.i(LOG_TAG, "wipe data of " + pkg);
                appPolicy.wipeApplicationData(pkg);
            }
        }

        String demoPackageName = StaUtils.getRetailDemoPackageName(mContext);
        // A null or empty name means no demo app is configured, so nothing is started.
        if (demoPackageName != null && demoPackageName.length() > 0) {
            StaUtils.startApplication(mContext, demoPackageName);
        }
    }
}
