/*
 * Reads and rewrites a launcher's home-screen layout through its content provider at CONTENT_URI,
 * and switches that launcher, its companion packages, easy mode and the wallpaper on and off. A
 * single instance is built with getInstance; its constructor caches column indexes and the highest
 * row id first, then the grid size and page count, so every later query and insert relies on that
 * order. getHomeScreenInfo exports each page's items, with folder children moved onto their
 * folder's page, and setHomeScreenInfo writes them back: top-level items first, then folder
 * children once their folder has a fresh id. Deletes go through helpers that also release the app
 * widget ids of removed widget rows.
 */
package com.samsung.dct.sta.launcher;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ServiceCast")
public class HSManager implements HSConstants{
    private static final String LOG_TAG = "HSManager";
    private static HSManager gHSManager;

    /**
     * Lazily creates the one shared instance; synchronized so two threads can't both build it, and
     * it keeps the application context so no activity is held past its life.
     */
    public static synchronized HSManager getInstance(Context context) {
        if (gHSManager == null) {
            gHSManager = new HSManager(context.getApplicationContext());
        }
        return gHSManager;
    }

    /**
     * Lists every activity that answers the home intent, one "Activity package / class" line each,
     * each line led by a newline; an empty string when nothing resolves.
     */
    public static String getInstalledLaunchers(Context context) {
        StringBuilder sb = new StringBuilder();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        for (final ResolveInfo info : resolveInfos) {
            final ActivityInfo activityInfo = info.activityInfo;
            final String launcherName = activityInfo.packageName;
            final String launcherClass = activityInfo.name;

            sb.append("\nActivity " + launcherName + " / " + launcherClass);
        }
        return sb.toString();
    }

    /**
     * Application context captured in the constructor and used for every resolver, package manager
     * and system service call.
     */
    private Context mContext;
    private String mLauncherPkgName;
    private String mLauncherClass;

    /**
     * Stays null if the enterprise service can't be obtained; disableLauncher checks
     * applicationPolicy before wiping data.
     */
    private EnterpriseDeviceManager edm = null;
    private ApplicationPolicy applicationPolicy = null;
    /**
     * Companion packages that disableLauncher turns off before the launcher and enableLauncher
     * turns back on after it.
     */
    private List<String> dependentPackage = null;

    /**
     * Column positions read once in init from a full query and reused by every later cursor read;
     * a column the provider lacks gets -1, which getInt and getString turn into 0 or null.
     */
    private int IDX_ID;
    private int IDX_ITEMTYPE;
    private int IDX_CONTAINER;
    private int IDX_SCREEN;
    private int IDX_CELLX;
    private int IDX_CELLY;
    private int IDX_SPANX;
    private int IDX_SPANY;

    private int IDX_TITLE;
    private int IDX_INTENT;
    private int IDX_APPWIDGETID;

    private int IDX_ICONTYPE;
    private int IDX_ICONPKG;
    private int IDX_ICONRESOURCE;
    private int IDX_ICONMOVIEURI;
    private int IDX_ICON;

    private static final int DEFAULT_CELL_COUNT_X = 4;
    private static final int DEFAULT_CELL_COUNT_Y = 4;

    private static final int TABLET_CELL_COUNT_X = 8;
    private static final int TABLET_CELL_COUNT_Y = 7;

    private static final int DEFAULT_SCREEN_COUNT = 7;
    private static final int TABLET_SCREEN_COUNT = 7;

    private static final String SETTINGS_SYSTEMUI_TRANSPARENCY = "android.wallpaper.settings_systemui_transparency";

    private static final String FAVORITE_WIDGET_PACKAGE = "com.sec.android.favoriteappwidget";
    private static final String FAVORITE_CONTACT_WIDGET_PACKAGE = "com.sec.android.widgetapp.favoriteswidget";

    /**
     * Set by getPageCount: true only when the platform feature reported more than one page.
     */
    boolean hasPageCount = false;

    /**
     * Grid width and height in cells and the page count, all refreshed by initOccupied;
     * getOccupiedId sizes its array from the two cell counts.
     */
    private int mCellW = DEFAULT_CELL_COUNT_X;
    private int mCellH = DEFAULT_CELL_COUNT_Y;
    private int mPageCnt = DEFAULT_SCREEN_COUNT;

    /**
     * Highest _id seen, never below 100; getContentValues pre-increments it so each inserted row
     * gets an id above every id read at startup.
     */
    private int mMaxId = 100;

    /**
     * Order matters: init must run before initOccupied and any query helper, because the IDX_*
     * fields it fills are used by getOccupiedId and getMaxId.
     */
    private HSManager(Context context) {
        mContext = context.getApplicationContext();
        try {
            // Throwable is caught because the enterprise classes may be absent on a device; the
            // manager then simply runs without application policy.
            edm = (EnterpriseDeviceManager)mContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
            applicationPolicy = edm.getApplicationPolicy();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "get EDM Failure.", e);
        }

        dependentPackage = new ArrayList<String>();
        dependentPackage.add(FAVORITE_WIDGET_PACKAGE);
        dependentPackage.add(FAVORITE_CONTACT_WIDGET_PACKAGE);
        dependentPackage.add("com.sec.android.app.easylauncher");
        dependentPackage.add("com.sec.android.app.kidshome");
        dependentPackage.add("com.sec.kidsplat.parentalcontrol");

        setLauncherPkgInfo("com.sec.android.app.launcher", "com.android.launcher2.Launcher");

        init();
        initOccupied();
    }

    /**
     * Queries all rows once, logs the column names, records each column's index and seeds mMaxId;
     * on a null cursor it returns early, leaving the indexes at 0 and mMaxId at 100.
     */
    private void init() {
        ContentResolver cr = mContext.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = cr.query(CONTENT_URI, null, null, null, null);
            if (cursor == null) { return; }
            String[] cols = cursor.getColumnNames();
            for (String col : cols) {
                Log.i(LOG_TAG, col + "\n");
            }
            IDX_ID = cursor.getColumnIndex("_id");
            IDX_ITEMTYPE = cursor.getColumnIndex("itemType");
            IDX_CONTAINER = cursor.getColumnIndex("container");
            IDX_SCREEN    = cursor.getColumnIndex("screen");
            IDX_CELLX     = cursor.getColumnIndex("cellX");
            IDX_CELLY     = cursor.getColumnIndex("cellY");
            IDX_SPANX     = cursor.getColumnIndex("spanX");
            IDX_SPANY     = cursor.getColumnIndex("spanY");
            IDX_TITLE = cursor.getColumnIndex("title");
            IDX_INTENT = cursor.getColumnIndex("intent");
            IDX_APPWIDGETID = cursor.getColumnIndex("appWidgetId");

            IDX_ICONTYPE = cursor.getColumnIndex("iconType");
            IDX_ICONPKG = cursor.getColumnIndex("iconPackage");
            IDX_ICONRESOURCE = cursor.getColumnIndex("iconResource");
            IDX_ICONMOVIEURI = cursor.getColumnIndex("iconMovieUri");
            IDX_ICON = cursor.getColumnIndex("icon");

            mMaxId = getMaxId(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * Uses the platform page count only when it is above 1; -1 (lookup failed), 0 or 1 fall back
	 * to seven pages. Example: a reported 5 gives 5, a reported 1 gives 7.
	 */
	private int getPageCount() {
        int pageCount = getHomeScreenPageCount();
        hasPageCount = (pageCount > 1);
        Log.d(LOG_TAG, "pageCount = " + pageCount);
        if (isTabletDevice(mContext)) {
            pageCount = (pageCount <= 1) ? TABLET_SCREEN_COUNT : pageCount;
        } else {
            pageCount = (pageCount <= 1) ? DEFAULT_SCREEN_COUNT : pageCount;
        }
	    return pageCount;
	}

    /**
     * Takes cell counts from library resources when present; only when they are missing does it
     * pick 8x7 for large or xlarge screens and 4x4 otherwise, then refreshes the page count.
     */
    private void initOccupied() {

        boolean resFound = true;
        try {
            mCellW = mContext.getResources().getInteger(R.integer.home_cellCountX);
            mCellH = mContext.getResources().getInteger(R.integer.home_cellCountY);
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "Resources not found");
            resFound = false;
        }

        if (isTabletDevice(mContext)) {
            if (!resFound)
            {
                mCellW = TABLET_CELL_COUNT_X;
                mCellH = TABLET_CELL_COUNT_Y;
            }
        } else {
            if (!resFound)
            {
                mCellW = DEFAULT_CELL_COUNT_X;
                mCellH = DEFAULT_CELL_COUNT_Y;
            }
        }
        mPageCnt = getPageCount();
    }
    public String getLauncherPkgName() {
        return mLauncherPkgName;
    }
    /**
     * Changes which package and activity every enable, disable, wipe and default-home call acts
     * on; the constructor sets the initial pair.
     */
    public void setLauncherPkgInfo(String pkgName, String className) {
        mLauncherPkgName = pkgName;
        mLauncherClass = className;
    }

    public String getLauncherClass() {
        return mLauncherClass;
    }

    /**
     * Converts a pixel size to a cell span by dividing by the smaller of the two cell dimensions
     * and rounding up. Example: cell 80x100 px gives divisor 80, so 170x80 px becomes spans 3 and
     * 1.
     */
    public int[] rectToCell(int width, int height) {
        int w_res = mContext.getResources().getIdentifier("cell_width", "dimen",
                "com.samsung.dct.agent.library");
        int h_res = mContext.getResources().getIdentifier("cell_height", "dimen",
                "com.samsung.dct.agent.library");
        int w = mContext.getResources().getDimensionPixelSize(w_res);
        int h = mContext.getResources().getDimensionPixelSize(h_res);
        int smallerSize = Math.min(w, h);
        int spanX = (int)Math.ceil(((float)width) / smallerSize);
        int spanY = (int)Math.ceil(((float)height) / smallerSize);
        return new int[] { spanX, spanY };
    }
    /**
     * Scans widget rows whose container is -100 and itemType is 4, asks AppWidgetManager which
     * provider each id belongs to, and for a provider in packageName removes the row and frees the
     * id through the same host id 1024 used by delete.
     */
    public void deleteAppWidgetFromPackage(String packageName) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(mContext);
        AppWidgetHost widgetHost = new AppWidgetHost(mContext, 1024);

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = CONTENT_URI;
        Cursor cursor = cr.query(uri,
                new String[] { "appWidgetId" }, "container=-100 and itemType=4", null, null);
        if (cursor != null) {
            int indexAppWidgetId = cursor.getColumnIndex("appWidgetId");
            while (cursor.moveToNext()) {
                int appWidgetId = cursor.getInt(indexAppWidgetId);
                AppWidgetProviderInfo appWidgetInfo = widgets
                        .getAppWidgetInfo(appWidgetId);
                // getAppWidgetInfo returns null for an id with no bound provider, so such rows are
                // left in place.
                if (appWidgetInfo != null && appWidgetInfo.provider.getPackageName().equals(
                        packageName)) {
                    cr.delete(uri, "appWidgetId=" + appWidgetId, null);
                    widgetHost.deleteAppWidgetId(appWidgetId);
                }
            }

            cursor.close();
        }
    }

    /**
     * Reads the package name from an archive without installing it, then removes that package's
     * widgets from the home screen.
     */
    public void deleteAppWidgetFromApk(String apkPath) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(
                apkPath, 0);
        deleteAppWidgetFromPackage(info.packageName);
    }

    public void deleteAppWidgetFromApk(File f) {
        deleteAppWidgetFromApk(f.getAbsolutePath());
    }


    /**
     * Drops both transparency flags to 0 before clearing so the cleared state starts opaque, then
     * sets them to 1 after clear returns, even if clear failed and was only logged.
     */
    private void clearWallpaper() {
        WallpaperManager wallpaperManager = (WallpaperManager) mContext
                .getSystemService(Context.WALLPAPER_SERVICE);
        ContentResolver cr = mContext.getContentResolver();
        Settings.System.putInt(cr, "lockscreen_wallpaper_transparent", 0);
        Settings.System
                .putInt(cr, SETTINGS_SYSTEMUI_TRANSPARENCY, 0);
        if (wallpaperManager == null) {
            Log.e(LOG_TAG, "[backupWallpaper]wallpaperManager is null ");
        } else {
            try {
                wallpaperManager.clear();
            } catch (IOException e) {
                Log.e(LOG_TAG, "clear wallpaper fail ");
            }
            Log.v(LOG_TAG, "SETTINGS_SYSTEMUI_TRANSPARENCY -> 1");
            Settings.System.putInt(cr,"lockscreen_wallpaper_transparent", 1);
            Settings.System.putInt(cr, SETTINGS_SYSTEMUI_TRANSPARENCY, 1);
        }
    }

    /**
     * Sets the wallpaper from a saved file when one exists; a null or missing file, given a
     * wallpaper manager, falls back to clearWallpaper instead.
     */
    public void restoreWallpaper(File wallpaperFile) {
        ContentResolver cr = mContext.getContentResolver();
        Log.v(LOG_TAG, "SETTINGS_SYSTEMUI_TRANSPARENCY -> 0");
        Settings.System.putInt(cr, SETTINGS_SYSTEMUI_TRANSPARENCY, 0);

        WallpaperManager wallpaperManager = (WallpaperManager) mContext
                .getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager == null) {
            Log.e(LOG_TAG, "[backupWallpaper]wallpaperManager is null ");
        } else if (wallpaperFile != null && wallpaperFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(wallpaperFile);
                // setStream reads the whole stream, so the stream is closed in finally whether the
                // set succeeded or threw.
                wallpaperManager.setStream(fis);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Restore Wallpaper Failed!! " + e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The transparency flags are turned on after the attempt even when setStream failed
            // and was only logged.
            Settings.System.putInt(cr, "lockscreen_wallpaper_transparent", 1);
            Log.v(LOG_TAG, "SETTINGS_SYSTEMUI_TRANSPARENCY2 -> 1");
            Settings.System.putInt(cr, SETTINGS_SYSTEMUI_TRANSPARENCY, 1);
        } else {
            clearWallpaper();
        }
    }
    /**
     * Writes the current wallpaper as a PNG to destFile; forgetLoadedWallpaper then drops the
     * cached drawable so its bitmap memory is freed.
     */
    public static void backupWallpaper(Context context, File destFile) {
        WallpaperManager wallpaperManager = (WallpaperManager) context
                .getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager == null) {
            Log.e(LOG_TAG, "[backupWallpaper]wallpaperManager is null ");
        } else {
            // The cast assumes the wallpaper drawable is a BitmapDrawable; a null drawable just
            // skips the save.
            BitmapDrawable bm = (BitmapDrawable) wallpaperManager.getDrawable();
            if (bm != null)
                saveBitmapToFile(bm.getBitmap(), destFile);
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    /**
     * Errors while opening or writing are logged, not thrown, so a caller can't tell from this
     * method whether destFile was written.
     */
    private static void saveBitmapToFile(Bitmap bitmap, File destFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Save Wallpaper Failed!! " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Treats the large and xlarge screen-size buckets as tablets; normal and small screens are
     * not.
     */
    private boolean isTabletDevice(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int screenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return ((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
                  || (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE));
    }
    /**
     * Reads the launcher page count from a platform feature class by reflection so the code still
     * loads where the class is absent; any of the caught failures leaves the result at -1.
     */
    private int getHomeScreenPageCount() {
        int totalPage = -1;
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        try {
            Class cscFeatureClass = classLoader.loadClass("com.sec.android.app.CscFeature");
            Method method = cscFeatureClass.getMethod("getInstance");
            Object cscFeature = method.invoke(null); // return CscFeature_class.getInstance()
            method = cscFeatureClass.getMethod("getInteger", new Class[] { String.class });
            totalPage = (Integer) method.invoke(cscFeature, "CscFeature_Launcher_TotalPageCount"); // return getInteger(name)
        } catch (ClassNotFoundException e) {
            Log.w(LOG_TAG, "getHomeScreenPageCount failure!" + e);
        } catch (NoSuchMethodException e) {
            Log.w(LOG_TAG, "getHomeScreenPageCount failure!" + e);
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "getHomeScreenPageCount failure!" + e);
        } catch (IllegalAccessException e) {
            Log.w(LOG_TAG, "getHomeScreenPageCount failure!" + e);
        } catch (InvocationTargetException e) {
            Log.w(LOG_TAG, "getHomeScreenPageCount failure!" + e);
        }

        return totalPage;
    }

    /**
     * Each package is handled on its own, so one package that is missing or refused only logs a
     * warning and the loop goes on to the rest.
     */
    private void disableApplications(PackageManager pm, List<String> packages) {
        for (String packageName : packages) {
            try {
                pm.setApplicationEnabledSetting(packageName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "this platform doesn't have " + packageName + ". " + e);
            }
        }
    }

    private void enableApplications(PackageManager pm, List<String> packages) {
        for (String packageName : packages) {
            try {
                pm.setApplicationEnabledSetting(packageName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "this platform doesn't have " + packageName + ". " + e);
            }
        }
    }

    /**
     * The stored setting is inverted: 0 means easy mode is on, 1 means off, and a missing value
     * reads as 1 (off). The setting is written and the launcher broadcast sent only when the
     * requested state differs from the stored one.
     */
    public void setEasymode(boolean enabled, boolean isCustom) {
        int switchValue = 0;
        if (enabled) {
            switchValue = 0;
        } else {
            switchValue = 1;
        }

        ContentResolver cr = mContext.getContentResolver();

        boolean isEnabled = (Settings.System.getInt(cr, "easy_mode_switch", 1) == 0);

        if (isEnabled != enabled) {
            Settings.System.putInt(cr, "easy_mode_switch", switchValue);
            Intent intent = new Intent("com.android.launcher.action.EASY_MODE_CHANGE");
            intent.putExtra("easymode", enabled);
            intent.putExtra("easymode_from", "settings");
            mContext.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Clears preferred home activities for every home package except the configured launcher; only
     * if at least one was cleared does it register the configured launcher as preferred over the
     * full set of home activities.
     */
    public void resetDefaultLauncher() {
        boolean isDefaultHomeChanged = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : infos) {
            String packageName = ri.activityInfo.packageName;
            if (!packageName.equals(mLauncherPkgName)) {
                pm.clearPackagePreferredActivities(packageName);
                isDefaultHomeChanged = true;
            }
        }

        // Launcher
        ComponentName activity = new ComponentName(mLauncherPkgName, mLauncherClass);
        // The set must list every candidate home activity, matching infos one for one, for the
        // preferred activity to apply.
        ComponentName[] set = new ComponentName[infos.size()];

        int bestMatch = 0;

        // Find existing launcher as default
        if (isDefaultHomeChanged) {
            // Example: if two activities of the configured package resolve with match values
            // 0x100000 and 0x200000, bestMatch ends at 0x200000 and activity is the later of the
            // two.
            for (int i = 0; i < infos.size(); i++) {
                ResolveInfo r = infos.get(i);
                set[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                if (mLauncherPkgName.equals(r.activityInfo.packageName)) {
                    activity = set[i];
                    if (r.match > bestMatch) {
                        bestMatch = r.match;
                    }
                }
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addPreferredActivity(filter, bestMatch, set, activity);
        } else {
            Log.d(LOG_TAG, "Default launcher is unchanged");
        }
    }

    /**
     * Recomputes grid size and page count before reporting, so the text reflects current resources
     * and platform values.
     */
    public String getHSInfo() {
        initOccupied();
        String pages = "\nNumber of Pages: " + mPageCnt;
        String height = "\nCell height: " + mCellH;
        String width = "\nCell width: " + mCellW;
        return pages + height + width;
    }
    public int getScreenCount() {
        return mPageCnt;
    }

    /**
     * Prints the occupancy grid one row per line, each cell the _id filling it or 0 for an empty
     * cell.
     */
    public String getPageInfo(int screen) {
        StringBuilder sb = new StringBuilder();
        int[][] occupied = getOccupiedId(screen);
        for (int i = 0; i < occupied.length; i++) {
            sb.append("\n");
            for (int j = 0; j < occupied[0].length; j++) {
                sb.append(String.format("%d ", occupied[i][j]));
            }
        }
        return sb.toString();
    }

    /**
     * Companion packages are disabled before the launcher component; with initialize set, the
     * launcher's data is also wiped if the enterprise policy was obtained.
     */
    public void disableLauncher(boolean initialize) {
        Log.i(LOG_TAG, "disable Launcher");

        PackageManager pm = mContext.getPackageManager();
        ComponentName cn = new ComponentName(mLauncherPkgName, mLauncherClass);

        disableApplications(pm, dependentPackage);

        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        Log.v(LOG_TAG, "wipeApplicationData : " + mLauncherPkgName);
        if (initialize && applicationPolicy != null) {
            applicationPolicy.wipeApplicationData(mLauncherPkgName);
        }
    }

    /**
     * Reverse of disableLauncher: the launcher component comes back first, then its companion
     * packages.
     */
    public void enableLauncher() {
        Log.i(LOG_TAG, "enable Launcher");

        PackageManager pm = mContext.getPackageManager();
        ComponentName cn = new ComponentName(mLauncherPkgName, mLauncherClass);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

        enableApplications(pm, dependentPackage);
    }

    /**
     * Runs a fresh full query; with no cursor it returns the floor value 100.
     */
    public int getMaxId() {
        int maxId = 100;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;

        try{
            cursor = cr.query(CONTENT_URI, null, null, null, null);

            if (cursor == null) { return maxId; }
            maxId = getMaxId(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxId;
    }

    /**
     * Returns the largest _id in the cursor, never below 100. Example: ids 5, 120 and 37 give 120;
     * ids all below 100 give 100. IDX_ID must already be set by init.
     */
    public int getMaxId(Cursor cursor) {
        int maxId = 100;
        // rewind so the loop below also visits the first row
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(IDX_ID);
            if (_id > maxId) {
                maxId = _id;
            }
        }
        return maxId;
    }
    /**
     * Builds one HomeScreenInfo per page and fills it from a full query; returns null when the
     * provider gives no cursor. Rows whose container is positive are held back and placed after
     * all rows are read, because their folder row may come later.
     */
    public HomeScreenInfo[] getHomeScreenInfo() {
        HomeScreenInfo[] screenInfo = new HomeScreenInfo[mPageCnt];
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        List<HSItemInfo> folderList = new ArrayList<HSItemInfo>();
        List<HSItemInfo> shortcutList = new ArrayList<HSItemInfo>();
        try {
            for (int i = 0; i < mPageCnt; i++) {
                screenInfo[i] = new HomeScreenInfo(i);
            }

            cursor = cr.query(CONTENT_URI, null, null, null, null);

            if (cursor == null) { return null; }

            while (cursor.moveToNext()) {
                HSItemInfo hsInfo = new HSItemInfo();

                hsInfo._id = getInt(cursor, IDX_ID);
                hsInfo.itemType = getInt(cursor, IDX_ITEMTYPE);
                hsInfo.container = getInt(cursor, IDX_CONTAINER);
                hsInfo.screen = getInt(cursor, IDX_SCREEN);
                hsInfo.cellX = getInt(cursor, IDX_CELLX);
                hsInfo.cellY = getInt(cursor, IDX_CELLY);
                hsInfo.spanX = getInt(cursor, IDX_SPANX);
                hsInfo.spanY = getInt(cursor, IDX_SPANY);
                hsInfo.title = getString(cursor, IDX_TITLE);
                hsInfo.intent = getString(cursor, IDX_INTENT);
                hsInfo.appWidgetId = getInt(cursor, IDX_APPWIDGETID);
                hsInfo.iconType = getString(cursor, IDX_ICONTYPE);
                hsInfo.iconPackage = getString(cursor, IDX_ICONPKG);
                hsInfo.iconResource = getString(cursor, IDX_ICONRESOURCE);
                hsInfo.iconMovieUri = getString(cursor, IDX_ICONMOVIEURI);


                // Widget rows get their provider's flattened component name, rows of type 0 get a
                // package name derived from their intent, and rows of type 2 are recorded as
                // folders keyed by their own _id.
                if (hsInfo.itemType == 4 && hsInfo.appWidgetId > -1) {
                    ComponentName cn = HSItemInfo.getAppWidgetInfo(mContext, hsInfo.appWidgetId);
                    if (cn != null) {
                        hsInfo.appWidgetName = cn.flattenToString();
                    }
                } else if (hsInfo.itemType == 0) {
                    hsInfo.appPkgName = HSItemInfo.getAppPkgName(mContext, hsInfo.intent);
                } else if (hsInfo.itemType == 2) {
                    hsInfo.folderId = hsInfo._id;
                    folderList.add(hsInfo);
                }

                if (hsInfo.container > 0) {
                    shortcutList.add(hsInfo);
                } else {
                    // Top-level rows are indexed by their screen value, which must be below
                    // mPageCnt.
                    screenInfo[hsInfo.screen].hsItems.add(hsInfo);
                }
            }

            // For a folder child the screen column holds its slot in the folder, so it is kept in
            // folderIdx and screen is replaced by the parent folder's page; children whose folder
            // isn't found are dropped from the result.
            for (int i = 0; i < shortcutList.size(); i++) {
                HSItemInfo hsInfo = shortcutList.get(i);
                hsInfo.folderIdx = hsInfo.screen;

                HSItemInfo parent = getParent(folderList, hsInfo.container);

                if (parent != null) {
                    hsInfo.screen = parent.screen;
                    screenInfo[hsInfo.screen].hsItems.add(hsInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return screenInfo;
    }

    /**
     * A column index of -1 means the provider lacks that column, so these helpers return 0 or null
     * instead of reading it.
     */
    private int getInt(Cursor cursor, int idx) {
        return ((idx > -1) ? cursor.getInt(idx) : 0);
    }

    private String getString(Cursor cursor, int idx) {
        return ((idx > -1) ? cursor.getString(idx) : null);
    }

    private byte[] getBlob(Cursor cursor, int idx) {
        return ((idx > -1) ? cursor.getBlob(idx) : null);
    }

    private HSItemInfo getParent(HomeScreenInfo[] screenInfo, int containerId) {
        HSItemInfo parent = null;
        for (int i = 0; i < screenInfo.length; i++) {
            if (screenInfo[i] != null && screenInfo[i].hsItems != null) {
                parent = getParent(screenInfo[i].hsItems, containerId);
            }
        }
        return parent;
    }

    /**
     * Linear search by folderId; returns the first folder with that id, or null.
     */
    private HSItemInfo getParent(List<HSItemInfo> folderList, int containerId) {
        int size = folderList.size();
        for (int j = 0; j < size; j++) {
            if (folderList.get(j).folderId == containerId) {
                return folderList.get(j);
            }
        }
        return null;
    }

    /**
     * Widget ids are collected before the rows are deleted, because afterwards the rows naming
     * them are gone; each collected id is then released through the widget host. Returns the
     * provider's deleted-row count.
     */
    private int delete(Uri uri, String where, String[] whereArgs) {
        ContentResolver cr = mContext.getContentResolver();
        String whereCond = "itemType=4";
        if (where != null) {
            whereCond = String.format("%s and %s", whereCond, where);
        }
        List<Integer> widgetIds = getWidgetIds(whereCond, whereArgs);
        int rowsDeleted = cr.delete(CONTENT_URI, where, whereArgs);

        AppWidgetHost widgetHost = new AppWidgetHost(mContext, 1024);
        for (Integer appWidgetId : widgetIds) {
            Log.i(LOG_TAG, "deleteAppWidgetId - " + appWidgetId);
            widgetHost.deleteAppWidgetId(appWidgetId);
        }

        return rowsDeleted;
    }
    /**
     * Clears every page, including rows whose container is -101.
     */
    public void resetHomeScreen() {
        for (int i = 0; i < mPageCnt; i++) {
            resetHomeScreen(i, true);
        }
    }
    /**
     * Without removeAll, rows with container -101 on that page are kept; with it, every row whose
     * container is negative goes. Both forms bind the page number to ?1.
     */
    public void resetHomeScreen(int screenIdx, boolean removeAll) {
        String where = "screen=?1 and container<0 and container!=?2";
        String[] whereArgs = new String[] { String.valueOf(screenIdx), String.valueOf(-101) };
        if (removeAll) {
            where = "screen=?1 and container<0";
            whereArgs = new String[] { String.valueOf(screenIdx) };
        }
        // A folder child's screen is its slot in the folder, so children go with their folder.
        delete(CONTENT_URI, String.format("(%s or container in (select _id from favorites where %s))", where, where),
                whereArgs);
    }
    /**
     * Adds items without clearing the cells they land on.
     */
    public void setHomeScreenInfo(HomeScreenInfo[] screenInfo) {
        setHomeScreenInfo(screenInfo, false);
    }

    public void setHomeScreenInfo(HomeScreenInfo[] screenInfo, boolean replaceItem) {
        if (screenInfo != null) {
            for (int i = 0; i < screenInfo.length; i++) {
                setHomeScreenInfo(screenInfo[i], replaceItem);
            }
        }
    }

    /**
     * Pages at or past mPageCnt are ignored. A page flagged reset is emptied first, and
     * replacement is then turned off since nothing is left to displace.
     */
    public void setHomeScreenInfo(HomeScreenInfo screenInfo, boolean replaceItem) {
        if (screenInfo == null || screenInfo.getScreenIdx() >= mPageCnt) {
            return;
        }

        if (screenInfo.reset) {
            resetHomeScreen(screenInfo.getScreenIdx(), screenInfo.reset_fixed);
            replaceItem = false;
        }

        if (screenInfo.hsItems == null) { return; }
        // Snapshot of which row ids fill each cell before any insert; replacement deletes clear
        // cells here so overlapping items aren't deleted twice.
        int[][] screenCells = getOccupiedId(screenInfo.getScreenIdx());

        List<HSItemInfo> folderList = new ArrayList<HSItemInfo>();
        List<HSItemInfo> folderShortcutList = new ArrayList<HSItemInfo>();

        try {
            for (int j = 0; j < screenInfo.hsItems.size(); j++) {
                HSItemInfo hsInfo = screenInfo.hsItems.get(j);

                hsInfo.screen = screenInfo.getScreenIdx();

                if (hsInfo.itemType == 2) {
                    folderList.add(hsInfo);
                }

                // Folder children wait until all top-level items are inserted, because
                // insertHSItem gives each folder a new _id that the child's container must then
                // point to.
                if (hsInfo.container > 0) {
                    folderShortcutList.add(hsInfo);
                } else {
                    // insert
                    if (replaceItem) {
                        delete(screenCells, hsInfo.container, hsInfo.cellX, hsInfo.cellY,
                                hsInfo.spanX, hsInfo.spanY);
                    }
                    insertHSItem(hsInfo);
                }
            }
            // Children are matched to their folder by the folder's old id in container, then get
            // consecutive slot numbers from folderIdx. Example: a folder with folderIdx 0 and
            // three children gives them screens 0, 1 and 2 and container set to the folder's new
            // _id.
            for (int i = 0; i < folderShortcutList.size(); i++) {
                HSItemInfo hsInfo = folderShortcutList.get(i);
                HSItemInfo parent = getParent(folderList, hsInfo.container);
                if (parent != null) {
                    hsInfo.screen = parent.folderIdx++;
                    hsInfo.container = parent._id;
                    insertHSItem(hsInfo);
                } else {
                    Log.e(LOG_TAG, "Failed to find shortcut parent - "
                            + hsInfo.container + " - " + hsInfo.appPkgName);
                }

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to insert into Launcher Content provider", e);
        }
    }

    /**
     * Returns the new row's Uri, or null when the provider rejects the row or an exception is
     * caught and logged.
     */
    public Uri insertHSItem(HSItemInfo hsInfo) {
        ContentResolver cr = mContext.getContentResolver();
        Uri row = null;

        try {
            ContentValues cv = getContentValues(hsInfo);
            row = cr.insert(CONTENT_URI, cv);
            if (row == null) {
                Log.e(LOG_TAG, "Failed to insert - " + cv.toString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to insert into Launcher Content provider", e);
        }

        return row;
    }

    /**
     * Each call assigns the next id by pre-incrementing mMaxId and writes it back into hsInfo._id,
     * so callers can read the new id after inserting; HSItemInfo.parse runs before the fields are
     * copied.
     */
    private ContentValues getContentValues(HSItemInfo hsInfo) {
        ContentValues cv = new ContentValues();
        hsInfo._id = ++mMaxId;
        HSItemInfo.parse(mContext, hsInfo);

        cv.put("_id", hsInfo._id);
        cv.put("itemType", hsInfo.itemType);
        cv.put("container", hsInfo.container);
        cv.put("screen", hsInfo.screen);
        cv.put("cellX", hsInfo.cellX);
        cv.put("cellY", hsInfo.cellY);
        cv.put("spanX", hsInfo.spanX);
        cv.put("spanY", hsInfo.spanY);

        cv.put("title", hsInfo.title);
        cv.put("intent", hsInfo.intent);
        cv.put("iconType", hsInfo.iconType);
        cv.put("iconPackage", hsInfo.iconPackage);
        cv.put("iconResource", hsInfo.iconResource);
        cv.put("iconMovieUri", hsInfo.iconMovieUri);
        cv.put("icon", hsInfo.icon);
        cv.put("appWidgetId", hsInfo.appWidgetId);

        return cv;
    }

    /**
     * Maps only rows on that screen with container -100 into a height-by-width grid of their _id
     * values, 0 meaning empty. Cells past the grid edge are skipped. Example: id 105 at cellX 1,
     * cellY 2 with spans 2 and 1 fills cells[2][1] and cells[2][2].
     */
    public int[][] getOccupiedId(int screen) {
        int[][] cells = new int[mCellH][mCellW];

        ContentResolver cr = mContext.getContentResolver();
        String where = String.format("%s=? and %s=?", "screen", "container");
        String[] whereArgs = new String[] { String.valueOf(screen),
                String.valueOf(-100) };
        Cursor cursor = null;

        try {
        cursor = cr.query(CONTENT_URI, null, where, whereArgs, null);

        if (cursor == null) { return cells; }

        while (cursor.moveToNext()) {
            int id = cursor.getInt(IDX_ID);
            int cellX = cursor.getInt(IDX_CELLX);
            int cellY = cursor.getInt(IDX_CELLY);
            int spanX = cursor.getInt(IDX_SPANX);
            int spanY = cursor.getInt(IDX_SPANY);

            for (int y = cellY; y < cellY + spanY; y++) {
                for (int x = cellX; x < cellX + spanX; x++) {
                    if ((x < mCellW) && (y < mCellH)) {
                        cells[y][x] = id;
                    }
                }
            }
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cells;
    }

    /**
     * Only items placed with container -100 clear the cells under them; every occupied cell in the
     * span is handed over as (x, y). The span must lie inside the grid, as no bounds check is made
     * here.
     */
    public void delete(int[][] screenCells, int container, int cellX, int cellY, int spanX, int spanY) {
        if (container == -100) {
            for (int i = cellY; i < cellY + spanY; i++) {
                for (int j = cellX; j < cellX + spanX; j++) {
                    if (screenCells[i][j] != 0) {
                        delete(screenCells, j, i);
                    }
                }
            }
        }
    }
    /**
     * Deletes the row filling the cell, then any rows whose container is that id, and zeroes every
     * cell holding that id so the caller's remaining cells in the same span don't delete it again.
     */
    public void delete(int[][] screenCells, int cellX, int cellY) {
        if (screenCells[cellY][cellX] != 0) {
            int _id = screenCells[cellY][cellX];
            String where = String.format("%s=?", "_id");
            String[] whereArgs = new String[] { String.valueOf(_id) };
            delete(CONTENT_URI, where, whereArgs);
            deleteContainer(_id);

            for (int[] line : screenCells) {
                for (int j = 0; j < line.length; j++) {
                    if (line[j] == _id) {
                        line[j] = 0;
                    }
                }
            }
        }
    }

    private void deleteContainer(int parentId) {
        String where = String.format("%s=?", "container");
        String[] whereArgs = new String[] { String.valueOf(parentId) };
        delete(CONTENT_URI, where, whereArgs);
    }

    /**
     * Returns all widget ids stored in rows with itemType 4.
     */
    public List<Integer> getWidgetIds() {
        String where = "itemType=?";
        String[] whereArgs = new String[] { String.valueOf(4) };
        return getWidgetIds(where, whereArgs);
    }

    /**
     * Reads only the appWidgetId column and keeps ids above 0, so rows with 0 or -1 in that column
     * are left out; an empty list comes back when the provider gives no cursor.
     */
    public List<Integer> getWidgetIds(String where, String[] whereArgs) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        List<Integer> widgetIds = new ArrayList<Integer>();

        try {
            String[] projection = { "appWidgetId" };
            cursor = cr.query(CONTENT_URI, projection, where, whereArgs, null);

            if (cursor == null) { return widgetIds; }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);

                if (id > 0) {
                    widgetIds.add(id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return widgetIds;
    }
}
