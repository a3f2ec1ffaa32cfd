/*
 * Prepares a device for retail demo content: it deletes existing media files, uninstalls, disables
 * or enables configured apps, moves downloaded content from a mirror of the Downloads folder into
 * the destination storage, and installs every APK under the APK path through the enterprise
 * ApplicationPolicy. install() drives this sequence. copyFiles and installAllPackage append to the
 * shared appList, fileList and folderList fields, which install() then writes to install_info.xml
 * in app storage. uninstall() gets the installed package and content lists through
 * InstallInfoFromObb and removes them. install() resets the three list fields before anything
 * fills them, so the helpers must run only after that reset.
 */
package com.samsung.dct.sta.service;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.samsung.dct.sta.Constants;
import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.StaSettings;
import com.samsung.dct.sta.config.Config;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.sta.model.AppBackupInfo;
import com.samsung.dct.sta.model.FileBackupInfo;
import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.model.RetailInstalledInfo;
import com.samsung.dct.sta.service.installer.RetailMediaInstallerCallback;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.RetailModePolicyUtil;
import com.samsung.dct.utils.StaUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RetailMediaInstaller {
    private static final String LOG_TAG = "RetailMediaInstaller";
    protected Context ctxt = null;

    /**
     * Accumulators shared by install(), copyFiles and installAllPackage. fileList and folderList
     * hold paths rewritten under DEFAULT_STORAGE_PATH, and appList holds package names.
     */
    protected List<String> appList;
    protected List<String> fileList;
    protected List<String> folderList;
    protected String carrierName;
    /**
     * When true, each APK is deleted once it has been installed or rejected.
     */
    protected static final boolean DELETE_SOURCE = true;
    /**
     * When true, copyFiles recurses into subdirectories and then removes the emptied source
     * directory.
     */
    protected static final boolean USING_MOVE_FILE = true;

    public RetailMediaInstaller(Context ctxt) {
        this.ctxt = ctxt;
    }

    /**
     * The order matters. Old media and apps are cleared first, then content is moved, then
     * packages are installed, and only then is the record written and the version updated.
     * password and optionalDir are only handed on to copyFiles.
     */
    public void install(String password, String optionalDir, RetailMediaInstallerCallback callback) throws IOException {

        wipeExistingMedia();

        removeScreenSaverApps();

        appList = new ArrayList<String>();
        fileList = new ArrayList<String>();
        folderList = new ArrayList<String>();

        if (callback != null)
            callback.onStartCopyObb();

        deleteApkFile();

        // In patch-only mode the previously recorded packages and files seed the lists, so the new
        // record holds old and new entries together, and the uninstall below is skipped.
        boolean isUpdatePatchOnly = StaUtils.isContentsUpdatedPatchOnly(ctxt);
        if (isUpdatePatchOnly) {
            appList = InstallInfoFromObb.getInstalledApks(ctxt);
            fileList = InstallInfoFromObb.getInstalledContents(ctxt);
        }
        // This is read before backupLocalUpdateFiles runs and is stored in the settings after
        // installation.
        boolean sideloaded = StaUtils.hasLocalUpdateFile();

        StaUtils.backupLocalUpdateFiles(ctxt);

        if (StaUtils.isContentsInstalled(ctxt) && !isUpdatePatchOnly)
            uninstall();

        String dstPath = StaPath.DEFAULT_DST_PATH;
        String fileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String storagePath = Environment.getExternalStorageDirectory().toString();
        // Appends the Downloads path, taken relative to the external storage root, to MIRROR_PATH.
        // For example, a root of /storage/emulated/0 and Downloads at /storage/emulated/0/Download
        // give MIRROR_PATH + "/Download".
        String downloadSrcPath = StaPath.MIRROR_PATH + fileLocation.substring(storagePath.length());

        if (callback != null)
            callback.onStartExtractObb();

        copyFiles(dstPath, downloadSrcPath, password, optionalDir, isUpdatePatchOnly);
        FileUtils.changeDirPermission(dstPath);

        if (callback != null)
            callback.onStartInstallApplication();

        String apkpath = StaUtils.getApkPath(ctxt);
        installAllPackage(apkpath);

        // Passing through a HashSet removes duplicates, which patch-only mode produces when a file
        // or package was recorded before. List order is lost. folderList is not deduplicated.
        appList = new ArrayList<String>(new HashSet<String>(appList));

        fileList = new ArrayList<String>(new HashSet<String>(fileList));

        AppBackupInfo app_backup = new AppBackupInfo();
        app_backup.setAppications(appList);
        FileBackupInfo file_backup = new FileBackupInfo();
        file_backup.setFiles(fileList);
        file_backup.setDirs(folderList);
        RetailInstalledInfo installinfo = new RetailInstalledInfo();
        installinfo.setInstalledApk(app_backup);
        installinfo.setInstalledFile(file_backup);
        try {
            Serializer serializer = new Persister();
            // A failed write is only logged. install continues and still updates the version
            // settings.
            serializer.write(installinfo, new File(ctxt.getFileStreamPath("sta"), "install_info.xml"));
        } catch (Exception e) {
            Log.e(LOG_TAG, "install Info File Write Failed !!", e);
        }

        //update version to Main version
        StaSettings staSettings = StaSettings.getInstance(ctxt);
        staSettings.setMainVersion(ApkxVersions.MAIN);
        // A full main install has just completed, so the patch level goes back to 0.
        staSettings.setPatchVersion(0);
        staSettings.setSideloaded(sideloaded);

        // Local update files are removed from the microSD card and from the StaPath locations.
        // Results of the deletes are ignored.
        String extSd = FileUtils.getMicroSDCardDirectory();
        File localUpdate = new File(extSd + File.separator + "RetailMedia.main");
        File localUpdatePatch = new File(extSd + File.separator + "RetailMedia.patch");

        if (localUpdate.exists()) {
            localUpdate.delete();
        }
        if (localUpdatePatch.exists()) {
            localUpdatePatch.delete();
        }

        localUpdate = new File(StaPath.LOCAL_UPDATE_FILE_PATH);
        localUpdatePatch = new File(StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);
        if (localUpdate.exists()) {
            Log.e(LOG_TAG, "Deleting mainupdate" + localUpdate.getAbsolutePath());
            localUpdate.delete();
        }
        if (localUpdatePatch.exists()) {
            localUpdatePatch.delete();
        }

    }

    /**
     * Does nothing if no installation is recorded. Packages are removed first. Then recorded files
     * and storage directories are cleared, the content_info preferences are wiped, and the install
     * record and config file are deleted last.
     */
    public void uninstall() throws IOException  {

        if (!StaUtils.isContentsInstalled(ctxt)) {
            Log.i(LOG_TAG, "can not find install infomation");
            return;
        }

        File instll_info_file = new File(ctxt.getFileStreamPath("sta"), "install_info.xml");

        List<String> appList = InstallInfoFromObb.getInstalledApks(ctxt);
        for (String pkgName : appList) {
            uninstallPackge(pkgName);
        }

        FileUtils.changeDirPermission(StaPath.DEFAULT_DST_PATH);

        List<String> fileList = InstallInfoFromObb.getInstalledContents(ctxt);
        for (String fName : fileList) {
            File f = new File(fName);
            // A file that cannot be deleted is skipped silently; only successful deletions are
            // logged.
            if (f.delete())
                Log.v(LOG_TAG, String.format("delete: %s", f.getAbsolutePath()));
        }

        FileUtils.cleanUpDirectory(StaPath.DEFAULT_STORAGE_PATH);

        FileUtils.deleteDirectory(ctxt.getFilesDir().getAbsolutePath()+File.separator+"appcontent");

        SharedPreferences pref = ctxt.getSharedPreferences("content_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.clear();
        // commit writes synchronously, so the cleared preferences are stored before uninstall
        // returns.
        editor.commit();

        instll_info_file.delete();

        File configFile = new File(ctxt.getFilesDir(), "sta"+File.separator+"config");
        if (configFile.exists())
            configFile.delete();
    }

    /**
     * Recursively moves every entry of srcPath into dstPath and records each file and folder. When
     * it returns, the source entries have been deleted.
     */
    protected void copyFiles(String dstPath, String srcPath, String password,
            String optionalDir, boolean isUpdatePatchOnly) throws IOException {

        File srcDir = new File(srcPath);
        File dstDir = new File(dstPath);

        // The directory is created if missing, and in both branches it is set to owner-only read,
        // write and execute.
        if (!dstDir.isDirectory() || !dstDir.exists()) {
            Log.t(LOG_TAG, dstPath + " not found");
            dstDir.mkdirs();
            dstDir.setWritable(true, true);
            dstDir.setReadable(true, true);
            dstDir.setExecutable(true, true);
        }
        else {
            dstDir.setWritable(true, true);
            dstDir.setReadable(true, true);
            dstDir.setExecutable(true, true);
        }

        // Destination paths are recorded under DEFAULT_STORAGE_PATH by cutting off this prefix
        // length. For example, with DEFAULT_DST_PATH "/d", "/d/a/b.mp4" becomes
        // DEFAULT_STORAGE_PATH + "/a/b.mp4". This relies on dstPath starting with
        // DEFAULT_DST_PATH, which holds for the call from install and its recursion.
        int length = StaPath.DEFAULT_DST_PATH.length();
        File[] srcfiles = srcDir.listFiles();
        // A missing or unreadable source throws IOException, which aborts install before any
        // package is installed or any record is written.
        if (srcfiles == null) {
            Log.e(LOG_TAG, "can not find " + srcDir);
            throw(new IOException("can not find " + srcDir));
        }

        for (File srcFile : srcfiles) {
            if (srcFile.isFile()) {
                File dstFile = new File(dstPath, srcFile.getName());
                // An existing destination file is kept as it is. It is still recorded, and its
                // source is removed by the cleanup loop.
                if (!dstFile.exists()) {
                    // A rename fails across storage volumes; the file is then copied, since the
                    // cleanup below deletes the source.
                    if (!srcFile.renameTo(dstFile)) {
                        FileUtils.copyFile(srcFile, dstFile);
                    }
                    Log.v(LOG_TAG, String.format("%s -> %s", srcFile.getAbsolutePath(), dstFile.getAbsolutePath()));
                    dstFile.setWritable(true, true);
                    dstFile.setReadable(true, true);

                }

                fileList.add(StaPath.DEFAULT_STORAGE_PATH + dstFile.getAbsolutePath().substring(length));
            }
            else if (srcFile.isDirectory()) {
                File dstFile = new File(dstPath, srcFile.getName());
                // The recursive call empties srcFile, so deleting it succeeds unless one of the
                // inner deletions failed.
                if (USING_MOVE_FILE) {
                    copyFiles(dstFile.getAbsolutePath(), srcFile.getPath(), password, optionalDir, isUpdatePatchOnly);
                    srcFile.delete();
                }
                folderList.add(StaPath.DEFAULT_STORAGE_PATH + dstFile.getAbsolutePath().substring(length));
            }
        }
        // The directory is listed again to delete whatever was copied rather than renamed. A
        // directory that is still non-empty stays in place, because File.delete fails on it.
        srcfiles = srcDir.listFiles();
       
        if(srcfiles!=null){
            for (File srcFile : srcfiles) {
                srcFile.delete();
            }
        }

    }



    /**
     * Walks dirPath recursively and installs each APK. Entries are visited in path order because
     * File sorts by abstract path name. An empty or unreadable directory returns at once.
     */
    private void installAllPackage(String dirPath) throws IOException {

        File srcDir = new File(dirPath);
        File[] srcfiles = srcDir.listFiles(new ApkFileFilter());

        if(srcfiles==null || srcfiles.length == 0){
            return;
        }

        Arrays.sort(srcfiles);
        for (File srcFile : srcfiles) {
            String srcFilePath = srcFile.getAbsolutePath();
            File trgFile = srcFile;
            // For an APK under DEFAULT_STORAGE_PATH, the deletion targets the same relative path
            // under DEFAULT_DST_PATH. Otherwise the APK itself is deleted.
            if (srcFilePath.startsWith(StaPath.DEFAULT_STORAGE_PATH)) {
                String dstFilePath = srcFilePath.replace(StaPath.DEFAULT_STORAGE_PATH, StaPath.DEFAULT_DST_PATH);
                trgFile = new File(dstFilePath);
            }

            if (srcFile.isFile()) {
                PackageInfo packageInfo = ctxt.getPackageManager().getPackageArchiveInfo(srcFile.getAbsolutePath(), 0);
                // An archive whose package info cannot be read is deleted and not recorded.
                if (packageInfo == null) {
                    Log.e(LOG_TAG, "get package info Failed: " + srcFile.getAbsolutePath());

                    if (DELETE_SOURCE) {
                        trgFile.delete();
                    }
                    continue;
                }

                // A copy of this app's own APK is deleted and never installed.
                if (packageInfo.packageName.equals(ctxt.getPackageName())) {
                    if (DELETE_SOURCE) {
                        trgFile.delete();
                    }
                    continue;
                }

                // The package is recorded before installation. installPackge only logs a failed
                // result, so a package that failed to install is still recorded. Only an exception
                // that escapes installPackge skips the deletion and the uninstall lock.
                appList.add(packageInfo.packageName);

                try {
                    //do auto install and delete retailmedia contents
                    installPackge(srcFile.getAbsolutePath());
                    if (DELETE_SOURCE) {
                        trgFile.delete();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "install apk Failed: " + packageInfo.packageName, e);
                    continue;
                }

                RetailModePolicyUtil.disableUninstallation(ctxt, packageInfo.packageName);
            } else if (srcFile.isDirectory()) {
                installAllPackage(srcFile.getAbsolutePath());
            }
        }

        // Runs at the end of every call with a non-empty listing, including each recursive one.
        RetailModePolicyUtil.disableUninstallation(ctxt, "com.samsung.android.app.watchmanager");
    }

    /**
     * Allows the package's state and installation through the policy. A package with the retail
     * demo prefix goes to updateDemoPackage. Any other package is installed if absent and updated
     * if already present. The result is only logged, and a SecurityException is logged rather than
     * propagated.
     */
    private void installPackge(String apkPath) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();
        try {
            PackageInfo packageInfo = ctxt.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            appPolicy.setApplicationStateList(new String[] {packageInfo.packageName}, true);
            appPolicy.setApplicationInstallationEnabled(packageInfo.packageName);

            // Checked before the install, so the log can say whether this was an install or an
            // update.
            boolean isInstalled = isPackageInstalled(packageInfo.packageName);
            boolean result = false;

            if (packageInfo.packageName.startsWith(StaUtils.getRetailDemoPackageName(ctxt))) {
                result = updateDemoPackage(appPolicy, apkPath);
            }
            else {
                if (!isInstalled) {
                    result = appPolicy.installApplication(apkPath, false);
                }
                else {
                    result = appPolicy.updateApplication(apkPath);
                }
            }

            if (result) {
                Log.i(LOG_TAG, String.format((isInstalled ? "update" : "install") + " an application package(%s) is Success !!!", apkPath));
            }
            else {
                Log.e(LOG_TAG, String.format((isInstalled ? "update" : "install") + " an application package(%s) is Failure !!!", apkPath));
            }

            Log.printFSMemory();
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "SecurityException: ", e);
        }
    }

    /**
     * Uninstallation must be enabled for the package before uninstallApplication is called. The
     * result is only logged.
     */
    private void uninstallPackge(String packageName) {
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();
        try {
            edm.getApplicationPolicy().setApplicationUninstallationEnabled(packageName);
            boolean result = appPolicy.uninstallApplication(packageName, false);

            if (result) {
                Log.i(LOG_TAG, String.format("uninstall an application package(%s) is Success !!!", packageName));
            }
            else {
                Log.w(LOG_TAG, String.format("uninstall an application package(%s) is Failure !!!", packageName));
            }
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "SecurityException: ", e);
        }
    }

    /**
     * Deletes copies of this app's own APK from the Downloads folder and the microSD card. Other
     * APKs are left in place.
     */
    public void deleteApkFile() {

        deleteApkFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        deleteApkFile(FileUtils.getMicroSDCardDirectory());
    }

    /**
     * Only the top level is scanned. Directories pass the filter but fail the isFile check, so
     * there is no recursion.
     */
    private void deleteApkFile(String srcPath) {
        if (srcPath == null)
            return;
        File srcDir = new File(srcPath);
        if (!srcDir.exists())
            return;

        File[] srcfiles = srcDir.listFiles(new ApkFileFilter());
        if(srcfiles==null || srcfiles.length == 0){
            return;
        }

        for (File srcFile : srcfiles) {
            if (srcFile.isFile()) {
                PackageInfo packageInfo = ctxt.getPackageManager().getPackageArchiveInfo(srcFile.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    Log.e(LOG_TAG, "[deleteApkFile]get package info Failed: " + srcFile.getAbsolutePath());
                    continue;
                }

                if (packageInfo.packageName.equals(ctxt.getPackageName())) {
                    if (DELETE_SOURCE) {
                        srcFile.delete();
                    }
                }
            }
        }
    }

    /**
     * NameNotFoundException from the package manager means the package is absent.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        PackageManager pm = ctxt.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * && binds tighter than ||, so the filter accepts a file whose name ends in ".apk" in any
     * letter case, or any directory. installAllPackage relies on this to recurse.
     */
    class ApkFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".apk") || pathname.isDirectory();
        }
    }

    /**
     * Collects the file paths from the DATA column of every external image, video and audio entry,
     * then deletes those files. Deletion starts only after all cursors are closed. The MediaStore
     * rows themselves are not removed here.
     */
    private void wipeExistingMedia() {
        Log.t(LOG_TAG, "wipeExistingMedia");

        Uri[] mediaUriSet = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };

        ContentResolver cr = ctxt.getContentResolver();
        List<String> media_file = new ArrayList<String>();

        for (Uri media : mediaUriSet) {

            Cursor cursor = cr.query(media, null, null, null, null);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                while (cursor.moveToNext()) {
                    String filepath = cursor.getString(columnIndex);
                    Log.t(LOG_TAG, "existing file:" + filepath);
                    media_file.add(filepath);
                }
                cursor.close();
            }

        }

        for (String path : media_file) {
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * The built-in uninstall and disable lists are applied before the configured ones. The
     * configured enable list is applied last, after every disable. Each configured list may be
     * null and is then skipped.
     */
    private void removeScreenSaverApps(){
        Log.d(LOG_TAG, "removeScreenSaverApps");
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager)ctxt.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();

        RetailModePolicyUtil.uninstallApps(appPolicy,Constants.UNINSTALL_APPS);
        List<String> appsList = Config.instance(ctxt).getAppstoRemove();
        if(appsList!=null)
            RetailModePolicyUtil.uninstallApps(appPolicy, appsList);

        RetailModePolicyUtil.disableApps(appPolicy,Constants.DISABLE_APPS);
        appsList = Config.instance(ctxt).getAppstoDisable();
        if(appsList !=null){
            RetailModePolicyUtil.disableApps(appPolicy, appsList);
        }

        appsList=Config.instance(ctxt).getAppstoEnable();
        if(appsList!=null){
            RetailModePolicyUtil.enableApps(appPolicy, appsList);
        }
    }

    /**
     * Removes or disables every installed package with the demo prefix whose name differs from the
     * new APK or whose signatures do not match it. User apps are uninstalled and system apps are
     * disabled. Any such mismatch forces installApplication instead of updateApplication. For
     * example, an installed demo package signed with X and a new APK of the same name signed with
     * Y gives a mismatch, so the old package is removed and the new one is freshly installed.
     */
    private boolean updateDemoPackage(ApplicationPolicy appPolicy, String apkPath) {
        PackageManager pm = ctxt.getPackageManager();
        PackageInfo newPackageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        boolean isInstalled = isPackageInstalled(newPackageInfo.packageName);

        //check resident demo app
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo installedPackageInfo : packageInfoList) {
            if (!installedPackageInfo.packageName.startsWith(StaUtils.getRetailDemoPackageName(ctxt))) {
                continue;
            }

            if (!installedPackageInfo.packageName.equals(newPackageInfo.packageName) ||
                    compareSignatures(installedPackageInfo.signatures, newPackageInfo.signatures) != PackageManager.SIGNATURE_MATCH) {
                if ((installedPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appPolicy.setApplicationUninstallationEnabled(installedPackageInfo.packageName);
                    appPolicy.uninstallApplication(installedPackageInfo.packageName, false);
                    Log.i(LOG_TAG, String.format("uninstall a demo app(%s)!!!", installedPackageInfo.packageName));
                }
                else {
                    pm.setApplicationEnabledSetting(installedPackageInfo.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    Log.i(LOG_TAG, String.format("disable a demo app(%s)!!!", installedPackageInfo.packageName));
                }
                // Set for every mismatching entry, so even an unrelated demo package with a
                // different name leads to a fresh install rather than an update.
                isInstalled = false;
            }
        }

        boolean result = false;
        if (!isInstalled) {
            result = appPolicy.installApplication(apkPath, false);
            Log.i(LOG_TAG, String.format("install a demo app(%s)!!!", apkPath));
        }
        else {
            result = appPolicy.updateApplication(apkPath);
            Log.i(LOG_TAG, String.format("update a demo app(%s)!!!", apkPath));
        }

        return result;
    }

    /**
     * Checks if the signatures of two packages match.
     * see PackageManager.compareSignatures
     */
    static int compareSignatures(Signature[] a, Signature[] b) {
        if (a == null) {
            return ((b == null) ? PackageManager.SIGNATURE_NEITHER_SIGNED :
                PackageManager.SIGNATURE_FIRST_NOT_SIGNED);
        } else if (b == null) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }

        // The arrays are compared as sets, so order and duplicates are ignored. [X, Y] and [Y, X]
        // match, [X] and [X, Y] do not, and two empty arrays match.
        HashSet<Signature> aSet = new HashSet<Signature>();
        for (int i=0; i<a.length; i++) {
            aSet.add(a[i]);
        }
        HashSet<Signature> bSet = new HashSet<Signature>();
        for (int i=0; i<b.length; i++) {
            bSet.add(b[i]);
        }
        return aSet.equals(bSet) ? PackageManager.SIGNATURE_MATCH
                : PackageManager.SIGNATURE_NO_MATCH;
    }
}
