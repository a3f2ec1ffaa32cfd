package com.samsung.dct.host;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import host.EnterpriseHost;
import host.StandInProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.samsung.dct.sta.analytics.AnalyticsHandlerThread;
import com.samsung.dct.sta.event.EventListener;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.storage.RMDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as the device does it: shared storage, the enterprise SDK service, the other
 * apps' providers and the manifest's package receiver. Call prepare() before each run.
 */
public final class Host {

    /** The device's shared storage; one folder per test JVM, since StaPath keeps its paths. */
    public static final File STORAGE;

    static {
        try {
            STORAGE = Files.createTempDirectory("retail-storage").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String[] AUTHORITIES = {
            "com.android.contacts", "com.android.calendar", "sms",
            "com.sec.android.app.launcher.settings", "com.sec.kidsplat.parentalcontrol.provider"};

    public static EnterpriseDeviceManager edm;

    private static Application sReceiverApp;

    private Host() {
    }

    /** The app's singletons, which outlive a test in Robolectric's class loader. */
    private static final String[] SINGLETONS = {
            "com.samsung.dct.sta.config.Config", "com.samsung.dct.sta.config.ConfigSettings",
            "com.samsung.dct.sta.storage.RMDatabaseHelper", "com.samsung.dct.sta.storage.RMSettings",
            "com.samsung.dct.sta.StaSettings", "com.samsung.dct.sta.StaInstaller",
            "com.samsung.dct.sta.StaServiceClient", "com.samsung.dct.sta.accounts.DeviceAccount",
            "com.samsung.dct.sta.kids.KidsModeProvider", "com.samsung.dct.sta.launcher.HSManager",
            "com.samsung.dct.sta.manager.KidsModeRestoreManager",
            "com.samsung.dct.sta.manager.HomeScreenRestoreManager",
            "com.samsung.dct.sta.manager.SettingRestoreManager",
            "com.samsung.dct.sta.manager.MediaRestoreManager",
            "com.samsung.dct.sta.service.RetailMediaScanner", "com.samsung.dct.utils.Preference",
            "com.samsung.dct.utils.AsyncAdminActivationTask",
            "android.support.v4.content.LocalBroadcastManager"};

    /** A device with empty shared storage, the app started on it; see restart(). */
    public static Application prepare() {
        return start(false);
    }

    /**
     * Ends the app's threads and resets its singletons and static flags, then starts the
     * application again as a fresh process does after a reboot; storage and app data stay.
     */
    public static Application restart() {
        return start(true);
    }

    private static Application start(boolean keepStorage) {
        RMDatabaseHelper.reset(null);
        try {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && t.getClass().getName().startsWith("com.samsung.dct.")) {
                    ((HandlerThread) t).quit();
                    t.join(2000);
                }
            }
            for (String name : SINGLETONS) {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field started = AnalyticsHandlerThread.class.getDeclaredField("sLogCollectionStarted");
            started.setAccessible(true);
            started.setBoolean(null, false);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ReportingConstants.CHANNEL_NAME = null;
        Content.sBoundApp = null;
        if (!keepStorage) {
            clean(STORAGE);
        }
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        edm = EnterpriseHost.register(app);
        app.onCreate();
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(StandInProvider.class, authority);
        }
        if (sReceiverApp != app) {
            // Robolectric registers a manifest receiver under its actions only; the system also
            // matches the package data of its filter, as package broadcasts need.
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(
                    new ComponentName(app, EventListener.class))) {
                if (filter.countDataSchemes() > 0) {
                    app.registerReceiver(new EventListener(), filter);
                }
            }
            sReceiverApp = app;
        }
        idle();
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clean(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                clean(f);
                f.delete();
            }
        }
    }
}
