package com.samsung.dct.sta;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.utils.AppSettings;

/**
 * The application: owns the app settings and restores the stored channel at start.
 */
public class LibraryApp extends LibraryAppBase {
    private static AppSettings sSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        sSettings = new AppSettings(this);
        ReportingConstants.CHANNEL_NAME = RMSettings.getInstance(this).getSetting("channel");
    }

    public static AppSettings getSettings() {
        return sSettings;
    }

    /**
     * Sends the intent as a broadcast from the application context after delayMs, on the main
     * looper.
     */
    public static void broadcastIntent(final Intent intent, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getAppContext().sendBroadcast(intent);
            }
        }, delayMs);
    }
}
