/*
 * Static helpers for a retail demo app, built on a base StaUtils class. They find, back up and
 * remove expansion (apkx) update files, decide whether content is installed or updated, activate
 * and remove device admins through the enterprise device manager, wipe the app's data and ask for
 * its own uninstall, and resolve launcher, demo-app and carrier names from settings with fixed
 * defaults. The update-file helpers share one source order: the local update paths first, then
 * RetailMedia.main and RetailMedia.patch on the microSD card. Demo-reset state is split between
 * AppSettings and a static flag that enableDemoReset sets and startDemoAppIfNeeded consumes once,
 * both under the class lock.
 */
package com.samsung.dct.utils;

import android.app.ActivityManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;
import com.samsung.dct.receivers.EnterpriseDeviceAdminReceiver;
import com.samsung.dct.sta.LibraryApp;
import com.samsung.dct.sta.LibraryAppBase;
import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.StaServiceClient;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.sta.kids.KidsModeProvider;
import com.samsung.dct.sta.launcher.HSManager;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.service.EnterpriseDBAdapter;
import com.samsung.dct.sta.storage.RMDatabaseHelper;
import com.samsung.dct.sta.utils.AppUtils;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * customized STA specific utility class used in this app
 */
public class StaUtils extends com.samsung.dct.sta.utils.StaUtils {
    private static final String LOG_TAG = "StaUtils";

    /**
     * Returns true if any of the four candidate update files exists: the local main or patch path,
     * or RetailMedia.main or RetailMedia.patch in the microSD card directory.
     */
    public static boolean hasLocalUpdateFile() {
        boolean ret = true;
        File localApkx = new File(StaPath.LOCAL_UPDATE_FILE_PATH);
        File localApkx_patch = new File(StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);
        // The card is probed only when neither local file exists, so a single local patch file is
        // enough for true.
        if (!localApkx.exists() && !localApkx_patch.exists()) {
            String sdcardPath = FileUtils.getMicroSDCardDirectory();
            File sdcardApkx = new File(sdcardPath + File.separator
                    + "RetailMedia.main");
            File sdcardApkx_patch = new File(sdcardPath + File.separator
                    + "RetailMedia.patch");
            // Only when all four files are missing does the result become false.
            if (!sdcardApkx.exists() && !sdcardApkx_patch.exists()) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Lists absolute paths of the update files that exist, main before patch. Local files take
     * precedence, so the card is never mixed in when any local file is present.
     */
    public static String[] getLocalUpdateFiles() {
        String[] ret = null;
        List<String> array = new ArrayList<String>();
        File localApkx = new File(StaPath.LOCAL_UPDATE_FILE_PATH);
        File localApkx_patch = new File(StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);

        if (localApkx.exists()) {
            array.add(localApkx.getAbsolutePath());
        }
        if (localApkx_patch.exists()) {
            array.add(localApkx_patch.getAbsolutePath());
        }

        // Example: only the local main file exists, so a one-element array holding its path is
        // returned and the card is not checked.
        if (array.size() > 0) {
            return array.toArray(new String[array.size()]);
        } else {
            // Card files are looked at only when no local update file exists.
            String sdcardPath = FileUtils.getMicroSDCardDirectory();
            File sdcardApkx = new File(sdcardPath + File.separator
                    + "RetailMedia.main");
            File sdcardApkx_patch = new File(sdcardPath + File.separator
                    + "RetailMedia.patch");

            if (sdcardApkx.exists()) {
                array.add(sdcardApkx.getAbsolutePath());
            }

            if (sdcardApkx_patch.exists()) {
                array.add(sdcardApkx_patch.getAbsolutePath());
            }
        }

        if (array.size() > 0) {
            return array.toArray(new String[array.size()]);
        }

        // With no file found anywhere, the result is null rather than an empty array, so callers
        // must check for null.
        return ret;
    }

    /**
     * Builds the downloader library's expansion file name from the main/patch choice, the version
     * and the app's package, then resolves it to an absolute path in the save directory.
     */
    public static String getExpansionFilename(Context context,
            boolean isMain, int version) {
        String filename = Helpers.getExpansionAPKFileName(context, isMain,
                version);
        return getExpansionFilename(context, filename);
    }

    /**
     * The result is a location in the downloader's save directory and does not depend on whether
     * the file exists.
     */
    public static String getExpansionFilename(Context context, String filename) {
        filename = Helpers.generateSaveFileName(context, filename); // uses OBB
                                                                    // downloader
                                                                    // helper to
                                                                    // generate
                                                                    // the
                                                                    // filename
        File f = new File(filename);
        return f.getAbsolutePath();
    }

    /**
     * Copies one file from src to dest. A missing source is a silent no-op, not an error.
     */
    public static void backupUpdateFiles(Context context, String src,
            String dest) throws IOException {
        File srcFile = new File(src);
        try {
            if (srcFile.exists()) {
                File destFile = new File(dest);
                // An existing destination is removed before copying. A missing source leaves the
                // destination untouched. Exceptions are logged and rethrown, so the caller keeps
                // the source.
                destFile.delete();
                FileUtils.copyFile(srcFile, destFile);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : ", e);
            throw e;
        }
    }

    /**
     * The false flag is passed through unchanged to FileUtils.delete.
     */
    public static void deleteContentDirectory(Context context) {
        // delete whole RMContents
        FileUtils.delete(StaPath.COPY_STORAGE_PATH, false);
    }

    /**
     * Works on the files in the downloader save directory named for the main expansion at
     * ApkxVersions.MAIN and the patch at version 0. Failures are logged and never thrown.
     */
    public static void deleteBackupUpdateFiles(Context context) {

        File contentsDir = new File(Helpers.getSaveFilePath(context));
        // Makes sure the save directory exists before FileUtils.delete is handed its path.
        contentsDir.mkdirs();

        String srcApkxMain = Helpers.getExpansionAPKFileName(context, true,
                ApkxVersions.MAIN);
        // The patch name is always built for version 0, matching the patch name used by the backup
        // methods.
        String srcApkxPatch = Helpers.getExpansionAPKFileName(context, false, 0);

        try {
            // delete backed-up update contents
            FileUtils.delete(
                    contentsDir.getAbsoluteFile(),
                    new String[] { srcApkxMain, srcApkxPatch });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : ", e);
        }
    }

    /**
     * back up apkx with exception handling
     * 
     * @param context application context
     */
    public static void backupUpdateFiles(Context context) {

        // Copies the current update source to the fixed RetailMedia.main and RetailMedia.patch
        // names in the save directory. The directory is created first so those copies have
        // somewhere to go.
        File contentsDir = new File(Helpers.getSaveFilePath(context));
        contentsDir.mkdirs();

        // check local update file exist or not.
        boolean hasLocalUpdate = hasLocalUpdateFile();

        File srcApkxMain = null;
        File srcApkxPatch = null;

        // With a local update, the local paths are tried first and the card files are used only if
        // neither local file exists. Otherwise the downloaded expansion files at MAIN and patch
        // version 0 become the source.
        if (hasLocalUpdate) {
            srcApkxMain = new File(
                    StaPath.LOCAL_UPDATE_FILE_PATH);
            srcApkxPatch = new File(
                    StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);
            {
                String sdcardPath = FileUtils.getMicroSDCardDirectory();
                if (!srcApkxMain.exists() && !srcApkxPatch.exists()) {
                    srcApkxMain = new File(sdcardPath + File.separator
                            + "RetailMedia.main");
                    srcApkxPatch = new File(sdcardPath + File.separator
                            + "RetailMedia.patch");
                }
            }
        } else {
            srcApkxMain = new File(getExpansionFilename(context, true,
                    ApkxVersions.MAIN));
            srcApkxPatch = new File(getExpansionFilename(context, false, 0));
        }

        // Main and patch share one try, so an exception while copying main skips the patch copy. A
        // source file that is absent is skipped inside the copy helper.
        try {
            // backcup update contents
            backupUpdateFiles(context, srcApkxMain.getAbsolutePath(),
                    getMainFilename(context));
            backupUpdateFiles(context, srcApkxPatch.getAbsolutePath(),
                    getPatchFilename(context));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : ", e);
        }

    }

    /**
     * back up apkx with exception handling
     * 
     * @param context application context
     */
    public static void backupLocalUpdateFiles(Context context) {

        // Moves an update from the local path or the card into the downloader-named expansion
        // files, where the copying overload would otherwise read the downloaded ones. With no
        // local update it returns at once.
        File contentsDir = new File(Helpers.getSaveFilePath(context));
        contentsDir.mkdirs();

        // check local update file exist or not.
        boolean hasLocalUpdate = hasLocalUpdateFile();

        File srcApkxMain = null;
        File srcApkxPatch = null;

        if (hasLocalUpdate) {
            srcApkxMain = new File(
                    StaPath.LOCAL_UPDATE_FILE_PATH);
            srcApkxPatch = new File(
                    StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);
            {
                String sdcardPath = FileUtils.getMicroSDCardDirectory();
                if (!srcApkxMain.exists() && !srcApkxPatch.exists()) {
                    srcApkxMain = new File(sdcardPath + File.separator
                            + "RetailMedia.main");
                    srcApkxPatch = new File(sdcardPath + File.separator
                            + "RetailMedia.patch");
                }
            }
        } else {
            return;
        }

        // The sources are deleted only after both copies finish. An exception in either copy jumps
        // to the catch, so the update files stay in place for a later attempt.
        try {
            // backcup update contents
            backupUpdateFiles(
                    context,
                    srcApkxMain.getAbsolutePath(),
                    getExpansionFilename(context, true, ApkxVersions.MAIN));
            backupUpdateFiles(context, srcApkxPatch.getAbsolutePath(),
                    getExpansionFilename(context, false, 0));

            // delete update APKeX files
            if (!srcApkxMain.delete()) {
                Log.e(LOG_TAG, "Failed to delete - " + srcApkxMain.getAbsolutePath());
            }
            if (!srcApkxPatch.delete()) {
                Log.e(LOG_TAG, "Failed to delete - " + srcApkxPatch.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : ", e);
        }

    }

    /**
     * Unlike the downloader-named files, the backup copies use fixed names, so they do not change
     * when the expansion version does.
     */
    public static String getMainFilename(Context context) {
        return getExpansionFilename(context, "RetailMedia.main");
    }

    public static String getPatchFilename(Context context) {
        return getExpansionFilename(context, "RetailMedia.patch");
    }

    /**
     * to check whether the contents are installed.
     * 
     * @param context application context
     * @return installed or not
     */
    public static boolean isContentsInstalled(Context context) {
        // Without expansion support, content counts as installed and no flag file is checked.
        // Otherwise install_info.xml inside the "sta" file-stream path must exist.
        if (!supportExpansion()) {
            return true;
        }

        File contentsInstallFlag = new File(
                context.getFileStreamPath("sta"), "install_info.xml");
        return contentsInstallFlag.exists();
    }

    /**
     * Reports pending content updates only for builds with expansion. Without it the result is
     * always false, since ret is never changed.
     */
    public static boolean isContentsUpdated(Context context) {
        boolean ret = false;

        SharedPreferences prefs = context.getSharedPreferences(
                "content_info", Context.MODE_PRIVATE);
        if (LibraryApp.getSettings().hasExpansion()) {
            // A local or card update file counts as an update regardless of the stored versions.
            if (StaUtils.hasLocalUpdateFile()) {
                return true;
            }

            // A missing preference reads as 0. If ApkxVersions.MAIN is, say, 3 and nothing has
            // been recorded yet, 0 != 3 gives true.
            if (prefs.getInt("apkxVersion", 0) != ApkxVersions.MAIN) {
                return true;
            }
            // Any recorded nonzero patch version also counts as an update.
            if (prefs.getInt("apkxPatchVersion", 0) != 0) {
                return true;
            }
        }

        return ret;
    }

    /**
     * 
     * admin forced activation
     * 
     * @param context application context
     */
    public static void forceActiveAdmin(Context context) {
        // When the app's own admin is inactive, other admins sharing its uid are queued for
        // removal. When it is active, it is only marked removable.
        EnterpriseDeviceManager enterprise = (EnterpriseDeviceManager) context
                .getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ComponentName enterpriseDeviceAdmin = new ComponentName(
                context.getApplicationContext(),
                EnterpriseDeviceAdminReceiver.class);
        if (!enterprise.isAdminActive(enterpriseDeviceAdmin)) {
            removeAdminSharingUid(context);
        } else {
            enterprise.setAdminRemovable(true);
        }
    }

    /**
     * Returns true only when the admin was inactive and the reflective setActiveAdmin call plus
     * setAdminRemovable succeeded. An already active admin, or any reflection failure, gives
     * false.
     */
    public static boolean activateAdmin(Context context) {
        EnterpriseDeviceManager enterprise = (EnterpriseDeviceManager) context
                .getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ComponentName enterpriseDeviceAdmin = new ComponentName(
                context.getApplicationContext(),
                EnterpriseDeviceAdminReceiver.class);
        // Passed through unchanged as the boolean argument of setActiveAdmin.
        boolean bDynamicAcl = false;
        if (!enterprise.isAdminActive(enterpriseDeviceAdmin)) {
            try {
                // hidden API, called through reflection
                Method setActiveAdmin = EnterpriseDeviceManager.class
                        .getMethod("setActiveAdmin", ComponentName.class,
                                boolean.class);

                setActiveAdmin.invoke(enterprise, enterpriseDeviceAdmin,
                        bDynamicAcl);
                enterprise.setAdminRemovable(true);
                return true;
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "can not find method (setActiveAdmin",e);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "setActiveAdmin parameter is Invalid",e);
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "setActiveAdmin is Protected",e);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "setActiveAdmin is not exist",e);
            }
        }
        return false;
    }

    /**
     * Finds other admins with this app's uid and, when the app state is not 1, hands them to the
     * async admin task. The count returned is the number found, whether or not the task ran.
     */
    public static int removeAdminSharingUid(Context context) {
        Context appContext = context.getApplicationContext();

        List<ComponentName> listRemovedAdmin = getAdminSharingUid(appContext);

        AppSettings settings = LibraryApp.getSettings();
        if (settings.getAppState() != 1) {
            AsyncAdminActivationTask task = AsyncAdminActivationTask
                    .getInstance(appContext);
            task.execute(listRemovedAdmin
                    .toArray(new ComponentName[listRemovedAdmin.size()]));
        }
        return listRemovedAdmin.size();
    }

    /**
     * Removes each listed admin, then uninstalls its package, in list order. Package-private, so
     * it is reached from within the package.
     */
    static void removeAdminSharingUid(Context context,
            List<ComponentName> listRemovedAdmin) {
        Context appContext = context.getApplicationContext();

        for (ComponentName remove : listRemovedAdmin) {
            Log.d(LOG_TAG, String.format("%s will be removed",remove.flattenToString()));
            removeAdmin(appContext, remove);
            AppUtils.uninstallPackage(appContext, remove.getPackageName());
        }
    }

    /**
     * Collects active admins that share this app's uid but are not its own
     * EnterpriseDeviceAdminReceiver. If the device reports no active admins, the list is empty.
     */
    public static List<ComponentName> getAdminSharingUid(Context appContext) {
        List<ComponentName> listRemovedAdmin = new ArrayList<ComponentName>();

        ComponentName sta = new ComponentName(appContext,
                EnterpriseDeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) appContext
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> dpmActiveAdmins = dpm.getActiveAdmins();
        if (null == dpmActiveAdmins) {
            return listRemovedAdmin;
        }

        DeviceAdminInfo adminInfo;

        // If the app's own package cannot be resolved, this is -1 and no installed admin will
        // match it.
        int staUid = getAdminUid(appContext);

        for (ComponentName admin : dpmActiveAdmins) {
            // An admin whose receiver cannot be resolved makes getAdminInfo throw
            // IllegalArgumentException, which propagates out of this loop. A parse failure gives
            // null and the admin is skipped.
            adminInfo = getAdminInfo(appContext, admin);
            if (null != adminInfo) {
                int uid = adminInfo.getActivityInfo().applicationInfo.uid;
                if (staUid == uid && !admin.equals(sta)) {
                    listRemovedAdmin.add(admin);
                }
            }
        }
        return listRemovedAdmin;
    }

    /**
     * If the app is no longer an active admin, its record is deleted and its data wiped. If it is
     * still active, only admin removal is requested and nothing else is cleared.
     */
    public static void selfRemoval(Context context) {
        Context appContext = context.getApplicationContext();
        DevicePolicyManager dpm;
        dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName sta = new ComponentName(appContext,
                EnterpriseDeviceAdminReceiver.class);

        if (!dpm.isAdminActive(sta)) {
            forceSelfRemoval(appContext);
            clearAppData(appContext);
        } else {
            removeAdmin(appContext, sta);
        }
    }

    /**
     * Deletes the rows of the ADMIN_INFO table whose adminUid equals this app's uid, opening the
     * database only when it exists, and logs the row count.
     */
    private static void forceSelfRemoval(Context appContext) {
        EnterpriseDBAdapter db = EnterpriseDBAdapter
                .getDBAdapterInstance(appContext);
        boolean isExist = db.checkDataBase();
        if(isExist) {
            db.openDataBase();

            int ret = db.deleteRecordInDB(
                    "ADMIN_INFO",
                    "adminUid=?",
                    new String[] { String.valueOf(getAdminUid(appContext)) });
            Log.i(LOG_TAG, String.valueOf(ret) + " rows deleted from admin table");

            db.close();
        }
    }

    /**
     * Resolves the admin's broadcast receiver with metadata and parses the first match into
     * DeviceAdminInfo. No match throws, while XML or IO parse errors are swallowed and give null.
     */
    static private DeviceAdminInfo getAdminInfo(Context appContext,
            ComponentName adminName) throws IllegalArgumentException {
        DeviceAdminInfo adminInfo = null;
        Intent resolveIntent = new Intent();
        resolveIntent.setComponent(adminName);

        PackageManager pm = appContext.getPackageManager();
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(resolveIntent,
                PackageManager.GET_META_DATA);
        if (infos == null || infos.size() <= 0) {
            throw new IllegalArgumentException("Unknown admin: " + adminName);
        }

        try {
            adminInfo = new DeviceAdminInfo(appContext, infos.get(0));
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }

        return adminInfo;
    }

    /**
     * Marks the component's package admin as removable, then calls removeActiveAdmin by
     * reflection. Reflection failures are only logged, so the caller cannot tell whether removal
     * happened.
     */
    public static void removeAdmin(Context appContext, ComponentName component) {
        EnterpriseDeviceManager enterprise = (EnterpriseDeviceManager) appContext
                .getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);

        enterprise.setAdminRemovable(true,
                component.getPackageName());

        try {
            Method removeActiveAdmin = EnterpriseDeviceManager.class.getMethod(
                    "removeActiveAdmin", ComponentName.class);
            removeActiveAdmin.invoke(enterprise, component);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "can not find method (removeActiveAdmin",e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "removeActiveAdmin parameter is Invalid",e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "removeActiveAdmin is Protected",e);
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "removeActiveAdmin is not exist",e);
        }
    }

    /**
     * True when the update touches only the patch: no local main file, the stored main version
     * equals ApkxVersions.MAIN, and either a local patch file exists or a nonzero patch version is
     * stored.
     */
    public static boolean isContentsUpdatedPatchOnly(Context context) {
        boolean ret = false;

        File localApkx = new File(StaPath.LOCAL_UPDATE_FILE_PATH);
        File localApkx_patch = new File(StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);

        SharedPreferences prefs = context.getSharedPreferences(
                "content_info", Context.MODE_PRIVATE);

        if (!localApkx.exists()) {
            // Missing preferences read as 0, so with MAIN nonzero and nothing stored yet this
            // check fails and the result is false.
            if (prefs.getInt("apkxVersion", 0) == ApkxVersions.MAIN) {
                if (localApkx_patch.exists()
                        || prefs.getInt("apkxPatchVersion", 0) != 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Returns null when no settings are loaded.
     */
    public static String getRetailDemoPackageName() {
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            return appSettings.getDemoLoopPackageName();
        }
        return null;
    }

    /**
     * The config value takes precedence, and AppSettings is consulted only when the config returns
     * null.
     */
    public static String getRetailDemoPackageName(Context context) {
        ConfigSettings settings = ConfigSettings.instance(context);

        String pkgName = settings.getRetailDemoPackageName();

        if (pkgName == null)
            return getRetailDemoPackageName();

        return pkgName;
    }

    /**
     * Maps a carrier name to its directory name on the SD card. Its Common entry is the fallback
     * for unknown keys.
     */
    private static final Map<String, String> CARRIER_DIRECTORY_MAP;
    static {
        CARRIER_DIRECTORY_MAP = new HashMap<String, String>();
        CARRIER_DIRECTORY_MAP.put("Common", "Common");
        CARRIER_DIRECTORY_MAP.put("T-Mobile", "TMO");
        CARRIER_DIRECTORY_MAP.put("Sprint", "SPR");
        CARRIER_DIRECTORY_MAP.put("AT&T", "ATT");
        CARRIER_DIRECTORY_MAP.put("Verizon", "VZW");
        CARRIER_DIRECTORY_MAP.put("US Cellular", "USC");
        CARRIER_DIRECTORY_MAP.put("MetroPCS", "MPCS");
        CARRIER_DIRECTORY_MAP.put("Frys", "FRYS");
        CARRIER_DIRECTORY_MAP.put("SECA_EN", "SECA_EN");
        CARRIER_DIRECTORY_MAP.put("SECA_FR", "SECA_FR");
    }
    private static final String KEY_COMMON = "Common";

    /**
     * Get carrier directory name in SDCard
     *
     * @param key carrier name
     * @return the name if key exist or the name of Common
     */
    public static String getCarrierDirectoryName(final String key) {
        // Unknown or null keys fall back to Common, because null is never a key. Example:
        // "Verizon" gives "VZW", while "Unknown" gives "Common".
        return CARRIER_DIRECTORY_MAP.containsKey(key) ? CARRIER_DIRECTORY_MAP
                .get(key) : CARRIER_DIRECTORY_MAP.get(KEY_COMMON);
    }

    /**
     * Reads the package of the top activity in the most recent running task. It returns "" rather
     * than null when no task is reported, so callers can call equals on the result.
     */
    public static String getTopPackage(Context context) {
        Context appContext = context.getApplicationContext();

        ActivityManager activityManager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = activityManager
                .getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            return taskList.get(0).topActivity.getPackageName();
        }
        return "";
    }

    public static String getApkPath(Context context) {
        return android.os.Environment.getExternalStorageDirectory()
                + File.separator + ".Apk";
    }

    /**
     * This app's own uid, or -1 if its package lookup fails.
     */
    public static int getAdminUid(Context appContext) {
        return getPackageUid(appContext, appContext.getPackageName());
    }

    /**
     * Returns -1 when the package is not installed, after logging the exception.
     */
    public static int getPackageUid(Context appContext, String pkg) {
        int uid = -1;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(pkg, 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "NameNotFoundException", e);
        }
        return uid;
    }

    /**
     * Tears the app down in order: database reset, retail files uninstalled through the service
     * client, content and destination directories, cache and files directories, a second database
     * reset before its directory is deleted, recent tasks wiped, launcher state restored, kids
     * home exited. Only then is the uninstall prompt shown and the app stopped.
     */
    public static void clearAppData(Context appContext) {
        RMDatabaseHelper.reset(appContext);

        StaServiceClient oSaClient = StaServiceClient.getInstance(appContext);
        oSaClient.uninstallRetailFiles();

        deleteContentDirectory(appContext);
        FileUtils.delete(StaPath.DEFAULT_DST_PATH, false);

        FileUtils.delete(appContext.getCacheDir().getAbsolutePath(), true);
        FileUtils.delete(appContext.getFilesDir().getAbsolutePath(), true);
        // The database is reset again here because the service call and file deletions above run
        // after the first reset.
        RMDatabaseHelper.reset(appContext);
        FileUtils.delete(
                appContext.getDatabasePath(RMDatabaseHelper.DATABASE_NAME)
                        .getParent(), true);

        RetailModePolicyUtil.wipeRecentTasks(appContext, null);

        HSManager hsMgr = HSManager.getInstance(appContext);
        hsMgr.resetDefaultLauncher();
        hsMgr.disableLauncher(true);
        hsMgr.enableLauncher();
        KidsModeProvider.exitKidsHome(appContext);

        // The uninstall activity is started before stopApp, and stopApp is the final call.
        requestSelfUninstall(appContext);
        EnterpriseDeviceManager enterprise = (EnterpriseDeviceManager) appContext
                .getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        enterprise.getApplicationPolicy().stopApp(appContext.getPackageName());

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because an activity is started from a context that is not
     * an Activity, such as the application context passed here.
     */
    private static void requestSelfUninstall(Context context) {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    /**
     * Uses the launcher package from settings when present, otherwise the fixed default. The
     * context argument is not read.
     */
    public static String getLauncherPackageName(Context context) {
        String launcherPackageName = null;
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            launcherPackageName = appSettings.getLauncherPackageName();
            if (launcherPackageName != null) {
                return launcherPackageName;
            }
        }

        // use default launcher package name
        return "com.sec.android.app.launcher";
    }

    public static String getEasyLauncherPackageName(Context context) {
        String launcherPackageName = null;
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            launcherPackageName = appSettings.getEasyLauncherPackageName();
            if (launcherPackageName != null) {
                return launcherPackageName;
            }
        }

        // use default launcher package name
        return "com.sec.android.app.easylauncher";
    }

    public static String getLauncherClassName(Context context) {
        String launcherClassName = null;
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            launcherClassName = appSettings.getLauncherClassName();
            if (launcherClassName != null) {
                return launcherClassName;
            }
        }

        // use default launcher class name
        return "com.android.launcher2.Launcher";
    }

    /**
     * Unlike the name getters, this returns null when no settings are loaded. With settings, each
     * missing part falls back to its default.
     */
    public static ComponentName getLauncher(Context context) {
        ComponentName launcher = null;
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            String launcherPkgName = appSettings.getLauncherPackageName();
            if (launcherPkgName == null) {
                launcherPkgName = "com.sec.android.app.launcher";
            }

            String launcherClassName = appSettings.getLauncherClassName();
            if (launcherClassName == null) {
                launcherClassName = "com.android.launcher2.Launcher";
            }

            launcher = new ComponentName(launcherPkgName, launcherClassName);
        }

        return launcher;
    }

    public static void enableDemoReset(Context context) {
        enableDemoReset(context, true, true);
    }

    public static void disableDemoReset(Context context) {
        enableDemoReset(context, false, true);
    }

    /**
     * stopApp is inverted: disableDemoReset(ctx, true) disables the demo app as well, while false
     * keeps it enabled.
     */
    public static void disableDemoReset(Context context, boolean stopApp) {
        enableDemoReset(context, false, !stopApp);
    }

    /**
     * Does nothing, including to the demo app, when no settings are loaded. Because it is static
     * synchronized, it shares the class lock with isDemoResetEnabled and startDemoAppIfNeeded.
     */
    private static synchronized void enableDemoReset(Context context,
            boolean bEnable, boolean bEnableDemoApp) {
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            appSettings.setDemoResetEnabled(bEnable);
            enableDemoApp(context, bEnableDemoApp);
            Log.d(LOG_TAG, "Demo reset enabled - " + bEnable);
        }
    }

    /**
     * Also records bEnable as the start-on-next-call flag, so enabling the demo app arms
     * startDemoAppIfNeeded. A null or empty demo package leaves the flag unchanged.
     */
    private static void enableDemoApp(Context context, boolean bEnable) {
        String demoPkg = getRetailDemoPackageName(context);
        if (demoPkg != null && demoPkg.length() > 0) {
            Log.d(LOG_TAG, "Demo app enabled - " + bEnable);
            NEED_TO_START_DEMO_APP = bEnable;
            EdmPolicyUtils.enableApp(context, demoPkg, bEnable);
        }
    }

    /**
     * Both the config switch and AppSettings must allow reset. When settings are absent, the
     * config value alone decides.
     */
    public static synchronized boolean isDemoResetEnabled() {
        boolean enabled = ConfigSettings.instance().isDemoResetEnabled();
        AppSettings appSettings = LibraryApp.getSettings();
        if (appSettings != null) {
            enabled = enabled && appSettings.isDemoResetEnabled();
        }
        if(!enabled) {
            Log.i(LOG_TAG, "Demo reset is disabled");
        }
        return enabled;
    }

    /**
     * Written only under the class lock: by enableDemoApp, which enableDemoReset calls, and by
     * startDemoAppIfNeeded.
     */
    private static boolean NEED_TO_START_DEMO_APP = false;

    /**
     * Clears the flag before launching, so a single arming leads to at most one launch attempt,
     * even when the package is empty or not installed.
     */
    public static synchronized void startDemoAppIfNeeded(Context context) {
        if (NEED_TO_START_DEMO_APP) {
            NEED_TO_START_DEMO_APP = false;
            String demoPkg = getRetailDemoPackageName(context);
            if (demoPkg != null && demoPkg.length() > 0) {
                Log.d(LOG_TAG, "Start demo app - " + demoPkg);
                startApplication(context, demoPkg);
            }
        }
    }

    /**
     * Skips the launch when the package is already on top, and warns when it has no launch intent.
     * Otherwise it starts the app in a new task with the reporting channel name as an extra.
     */
    public static void startApplication(Context context, String packageName) {
        String topPackage = getTopPackage(context);
        if (topPackage.equals(packageName)) {
            Log.d(LOG_TAG, packageName + " is running and is top package");
            return;
        }

        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            Log.w(LOG_TAG, packageName + " is not installed");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_NAME", ReportingConstants.CHANNEL_NAME);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtras(bundle);
          context.startActivity(i);

    }

    public static Context getPackageContext(Context context, String pkg) {
        return getPackageContext(context, pkg,
                Context.CONTEXT_IGNORE_SECURITY);
    }

    /**
     * Falls back to the caller's own context when the package is not found, so callers always get
     * a non-null context but cannot tell that the lookup failed.
     */
    public static Context getPackageContext(Context context, String pkg,
            int flags) {
        Context newContext = null;
        Log.i(LOG_TAG, "getPackageContext for " + pkg);
        try {
            newContext = context.createPackageContext(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "NameNotFoundException - " + e);
        }

        if (newContext == null) {
            newContext = context; // use current process context
        }

        return newContext;
    }

    /**
     * Treats each iterator element as a regex that must match all of seca. Example: "SECA_.*"
     * matches "SECA_EN". A malformed pattern or null seca throws inside the try, is ignored, and
     * the loop moves on, so an empty iterator gives false.
     */
    public static boolean checkAccountMatch(Iterator<String> itr, String seca) {
        while (itr.hasNext()) {
            try {
                if (seca.matches(itr.next())) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void scanMedia(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Looks up a string resource by name in the app's package at run time. getIdentifier returns 0
     * for an unknown name, and the method then returns null.
     */
    public static String getStringResource(String key) {
        Context ctx = LibraryAppBase.getAppContext();
        int id = ctx.getResources().getIdentifier(key, "string",
                ctx.getPackageName());
        if (id != 0) {
            return ctx.getResources().getString(id);
        } else {
            Log.e(LOG_TAG, "Cannot find res R.string." + key);
            return null;
        }
    }

    public static boolean supportExpansion() {
        return LibraryApp.getSettings().hasExpansion();
    }
}
