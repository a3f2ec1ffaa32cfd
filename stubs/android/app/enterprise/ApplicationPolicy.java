// Host stand-in for the device maker's enterprise SDK: the application policy. It keeps what the
// agent sets (states, install/uninstall blocks, installs, stops, wipes, black lists).
package android.app.enterprise;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Application policy of one device. A package counts as installed when this policy installed it,
 * or when the PackageManager knows it and this policy has not uninstalled it. Installing does not
 * touch the PackageManager: a test mirrors getInstalledPackages() into it where the agent reads it.
 */
public class ApplicationPolicy {
    private final Context mContext;
    private final Set<String> mDisabledApps = new HashSet<String>();
    private final Set<String> mInstallationDisabled = new HashSet<String>();
    private final Set<String> mUninstallationDisabled = new HashSet<String>();
    private final Set<String> mInstalled = new LinkedHashSet<String>();
    private final Set<String> mUninstalled = new LinkedHashSet<String>();
    private final List<String> mUpdated = new ArrayList<String>();
    private final List<String> mStopped = new ArrayList<String>();
    private final List<String> mWiped = new ArrayList<String>();
    private final Set<String> mForceStopBlackList = new LinkedHashSet<String>();
    private final Set<String> mClearDataBlackList = new LinkedHashSet<String>();

    public ApplicationPolicy(Context context) {
        mContext = context;
    }

    public synchronized boolean setEnableApplication(String packageName) {
        mDisabledApps.remove(packageName);
        return true;
    }

    public synchronized boolean setDisableApplication(String packageName) {
        mDisabledApps.add(packageName);
        return true;
    }

    public synchronized void setApplicationStateList(String[] packageNames, boolean enable) {
        if (enable) {
            mDisabledApps.removeAll(Arrays.asList(packageNames));
        } else {
            mDisabledApps.addAll(Arrays.asList(packageNames));
        }
    }

    public synchronized boolean getApplicationStateEnabled(String packageName) {
        return !mDisabledApps.contains(packageName);
    }

    public synchronized void setApplicationInstallationDisabled(String packageName) {
        mInstallationDisabled.add(packageName);
    }

    public synchronized void setApplicationInstallationEnabled(String packageName) {
        mInstallationDisabled.remove(packageName);
    }

    public synchronized boolean isApplicationInstallationEnabled(String packageName) {
        return !mInstallationDisabled.contains(packageName);
    }

    public synchronized void setApplicationUninstallationDisabled(String packageName) {
        mUninstallationDisabled.add(packageName);
    }

    public synchronized void setApplicationUninstallationEnabled(String packageName) {
        mUninstallationDisabled.remove(packageName);
    }

    public synchronized boolean isApplicationUninstallationEnabled(String packageName) {
        return !mUninstallationDisabled.contains(packageName);
    }

    public synchronized boolean isApplicationInstalled(String packageName) {
        if (mInstalled.contains(packageName)) {
            return true;
        }
        if (mUninstalled.contains(packageName)) {
            return false;
        }
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installs the APK at apkPath unless it cannot be parsed or its installation is blocked. */
    public synchronized boolean installApplication(String apkPath, boolean installOnSdCard) {
        String packageName = getArchivePackageName(apkPath);
        if (packageName == null || mInstallationDisabled.contains(packageName)) {
            return false;
        }
        mInstalled.add(packageName);
        mUninstalled.remove(packageName);
        return true;
    }

    /** Updates an installed package from the APK at apkPath. */
    public synchronized boolean updateApplication(String apkPath) {
        String packageName = getArchivePackageName(apkPath);
        if (packageName == null || !isApplicationInstalled(packageName)) {
            return false;
        }
        mUpdated.add(packageName);
        return true;
    }

    /** Fails for a package that is not installed or whose uninstallation is blocked. */
    public synchronized boolean uninstallApplication(String packageName, boolean keepData) {
        if (mUninstallationDisabled.contains(packageName) || !isApplicationInstalled(packageName)) {
            return false;
        }
        mInstalled.remove(packageName);
        mUninstalled.add(packageName);
        return true;
    }

    private String getArchivePackageName(String apkPath) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * In this stub the name is only recorded, in call order with repeats; the real policy stops
     * the package's running app.
     */
    public synchronized void stopApp(String packageName) {
        mStopped.add(packageName);
    }

    /**
     * In this stub the name is only recorded; the real policy clears the package's data.
     */
    public synchronized void wipeApplicationData(String packageName) {
        mWiped.add(packageName);
    }

    public synchronized boolean addPackagesToForceStopBlackList(List<String> packageNames) {
        mForceStopBlackList.addAll(packageNames);
        return true;
    }

    public synchronized boolean removePackagesFromForceStopBlackList(List<String> packageNames) {
        mForceStopBlackList.removeAll(packageNames);
        return true;
    }

    public synchronized boolean addPackagesToClearDataBlackList(List<String> packageNames) {
        mClearDataBlackList.addAll(packageNames);
        return true;
    }

    public synchronized boolean removePackagesFromClearDataBlackList(List<String> packageNames) {
        mClearDataBlackList.removeAll(packageNames);
        return true;
    }

    /** Hidden; the agent calls it by reflection. */
    public synchronized boolean isApplicationForceStopDisabled(String packageName, int userId, boolean showMsg) {
        return mForceStopBlackList.contains(packageName);
    }

    /** Hidden; the agent calls it by reflection on platforms before KitKat. */
    public synchronized boolean isApplicationForceStopDisabled(String packageName, boolean showMsg) {
        return mForceStopBlackList.contains(packageName);
    }

    public synchronized List<String> getPackagesFromForceStopBlackList() {
        return new ArrayList<String>(mForceStopBlackList);
    }

    public synchronized List<String> getPackagesFromClearDataBlackList() {
        return new ArrayList<String>(mClearDataBlackList);
    }

    /** Packages installed through installApplication and still installed. */
    public synchronized List<String> getInstalledPackages() {
        return new ArrayList<String>(mInstalled);
    }

    public synchronized List<String> getUninstalledPackages() {
        return new ArrayList<String>(mUninstalled);
    }

    public synchronized List<String> getUpdatedPackages() {
        return new ArrayList<String>(mUpdated);
    }

    public synchronized List<String> getStoppedPackages() {
        return new ArrayList<String>(mStopped);
    }

    public synchronized List<String> getWipedPackages() {
        return new ArrayList<String>(mWiped);
    }
}
