package com.samsung.dct.host;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.os.Environment;
import android.os.Looper;

import host.EnterpriseHost;
import host.StandInProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as the device does it: shared storage, the enterprise SDK service and the other
 * apps' providers. Call prepare() before each run.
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

    public static final String[] AUTHORITIES = {
            "com.android.contacts", "com.android.calendar", "sms",
            "com.sec.android.app.launcher.settings", "com.sec.kidsplat.parentalcontrol.provider"};

    public static EnterpriseDeviceManager edm;

    private Host() {
    }

    public static Application prepare() {
        clean(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        edm = EnterpriseHost.register(app);
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(StandInProvider.class, authority);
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
