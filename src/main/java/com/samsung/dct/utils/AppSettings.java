package com.samsung.dct.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values kept in the SharedPreferences file "AppSettings". A value never stored reads
 * as its default below.
 */
public class AppSettings {
    private static final String PREFS_NAME = "AppSettings";
    private static final String KEY_APP_STATE = "appState";
    private static final String KEY_HAS_EXPANSION = "hasExpansion";
    private static final String KEY_DEBUG_MODE = "debugMode";
    private static final String KEY_DEMO_LOOP_PACKAGE = "demoLoopPackageName";
    private static final String KEY_LAUNCHER_PACKAGE = "launcherPackageName";
    private static final String KEY_EASY_LAUNCHER_PACKAGE = "easyLauncherPackageName";
    private static final String KEY_LAUNCHER_CLASS = "launcherClassName";
    private static final String KEY_DEMO_RESET_ENABLED = "demoResetEnabled";

    private final SharedPreferences mPrefs;

    public AppSettings(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when never stored. 2 means a factory reset is pending (RMActivity); in state 1 StaUtils
     * starts no admin removal.
     */
    public int getAppState() {
        return mPrefs.getInt(KEY_APP_STATE, 0);
    }

    /** The content comes as an APK expansion (OBB) file unless stored otherwise. */
    public boolean hasExpansion() {
        return mPrefs.getBoolean(KEY_HAS_EXPANSION, true);
    }

    public boolean debugMode() {
        return mPrefs.getBoolean(KEY_DEBUG_MODE, false);
    }

    public void setDebugMode(boolean enable) {
        mPrefs.edit().putBoolean(KEY_DEBUG_MODE, enable).commit();
    }

    /** Null unless stored; the demo package normally comes from ConfigSettings. */
    public String getDemoLoopPackageName() {
        return mPrefs.getString(KEY_DEMO_LOOP_PACKAGE, null);
    }

    public String getLauncherPackageName() {
        return mPrefs.getString(KEY_LAUNCHER_PACKAGE, "com.sec.android.app.launcher");
    }

    public String getEasyLauncherPackageName() {
        return mPrefs.getString(KEY_EASY_LAUNCHER_PACKAGE, "com.sec.android.app.easylauncher");
    }

    public String getLauncherClassName() {
        return mPrefs.getString(KEY_LAUNCHER_CLASS, "com.android.launcher2.Launcher");
    }

    public void setDemoResetEnabled(boolean enable) {
        mPrefs.edit().putBoolean(KEY_DEMO_RESET_ENABLED, enable).commit();
    }

    public boolean isDemoResetEnabled() {
        return mPrefs.getBoolean(KEY_DEMO_RESET_ENABLED, true);
    }
}
