package com.samsung.dct.sta.manager;

import android.content.Context;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.kids.KidsModeProvider;
import com.samsung.dct.sta.launcher.HSManager;
import com.samsung.dct.sta.launcher.HomeScreenInfo;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen of the demo. onBackup writes the launcher rows (HSManager.getHomeScreenInfo) to
 * homescreen.xml in the launcher folder, where StaService also keeps the wallpaper taken at
 * install. onRestore leaves the kids home and, with use_reset_home_screen, clears every page,
 * puts the saved rows back and restores the wallpaper (the default one when none was saved).
 */
public class HomeScreenRestoreManager extends RestoreManager {
    private static final String LOG_TAG = "HomeScreenRestoreManager";
    private static HomeScreenRestoreManager gInstance;

    @Root(name = "homescreen")
    static class HomeScreenBackup {
        @ElementList(inline = true, required = false)
        List<HomeScreenInfo> screens = new ArrayList<HomeScreenInfo>();
    }

    public static synchronized HomeScreenRestoreManager getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new HomeScreenRestoreManager(context);
        }
        return gInstance;
    }

    private HomeScreenRestoreManager(Context context) {
        super(context);
    }

    public static String getLauncherFolder(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "launcher";
    }

    public static String getHomeWallpaperPath(Context context) {
        return getLauncherFolder(context) + File.separator + "wallpaper.png";
    }

    private File getBackupFile() {
        return new File(getLauncherFolder(mContext), "homescreen.xml");
    }

    @Override
    public void onBackup() {
        HomeScreenInfo[] screens = HSManager.getInstance(mContext).getHomeScreenInfo();
        if (screens == null) {
            Log.w(LOG_TAG, "launcher rows not readable, nothing backed up");
            return;
        }
        HomeScreenBackup backup = new HomeScreenBackup();
        backup.screens.addAll(Arrays.asList(screens));
        try {
            FileUtils.makeDirectory(getLauncherFolder(mContext));
            new Persister().write(backup, getBackupFile());
        } catch (Exception e) {
            Log.e(LOG_TAG, "home screen backup failed", e);
        }
    }

    @Override
    public void onRestore() {
        KidsModeProvider.exitKidsHome(mContext);
        if (!ConfigSettings.instance(mContext).useResetHomescreen()) {
            return;
        }

        HSManager hsMgr = HSManager.getInstance(mContext);
        File backupFile = getBackupFile();
        if (backupFile.exists()) {
            try {
                // Read afresh each time: setHomeScreenInfo rewrites the ids of what it inserts.
                HomeScreenBackup backup = new Persister().read(HomeScreenBackup.class, backupFile);
                // All pages are cleared before any is filled, since folder children also use the
                // screen column (for their place in the folder).
                hsMgr.resetHomeScreen();
                hsMgr.setHomeScreenInfo(backup.screens.toArray(new HomeScreenInfo[backup.screens.size()]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "home screen restore failed", e);
            }
        } else {
            Log.w(LOG_TAG, "no home screen backup");
        }
        hsMgr.restoreWallpaper(new File(getHomeWallpaperPath(mContext)));
    }
}
