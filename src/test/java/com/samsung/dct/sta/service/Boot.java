package com.samsung.dct.sta.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.utils.StaUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device that boots with the agent on it, for the boot, device event and report runs: the
 * content's config and install record written where the installer leaves them, BOOT_COMPLETED
 * to the manifest receiver, and the services the program starts run as the system would.
 */
public final class Boot {
    public static final String COMPLIANCE = "com.samsung.dct.sta.service.StaService.ACTION_STA_COMPLIANCE";
    public static final String COMPLIANCE_RETRY = COMPLIANCE + ".retry";

    private Boot() {
    }

    /** The content's RetailModeConfig.xml as the installer copies it: configs key, value... */
    public static void config(Context ctx, String extraXml, String... keyValues) {
        StringBuilder xml = new StringBuilder("<RetailModeConfig><configs>");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<config key=\"").append(keyValues[i]).append("\">").append(keyValues[i + 1]).append("</config>");
        }
        write(new File(StaUtils.getRetailModeConfig(ctx)), xml.append("</configs>").append(extraXml)
                .append("</RetailModeConfig>").toString());
    }

    /** The install record the installer writes (files/sta/install_info.xml), listing the apps. */
    public static void contentInstalled(Context ctx, String... apps) {
        StringBuilder xml = new StringBuilder("<installInfo><installedApk><applications>");
        for (String app : apps) {
            xml.append("<app>").append(app).append("</app>");
        }
        write(new File(ctx.getFileStreamPath("sta"), "install_info.xml"), xml.append("</applications></installedApk>"
                + "<installedFile><files><file>/sdcard/Movies/demo.mp4</file></files></installedFile></installInfo>").toString());
    }

    /**
     * Sends BOOT_COMPLETED, then creates and starts the StaService it started; the same service
     * answers the client's bind, as on a device.
     */
    public static StaService boot(Application app) {
        ServiceController<StaService> controller = Robolectric.buildService(StaService.class);
        StaService service = controller.get();
        ComponentName name = new ComponentName(app, StaService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(name, started.getComponent());
        controller.withIntent(started).create().startCommand(0, 1);
        Host.idle();
        return service;
    }

    /**
     * Runs every started service of cls as the system would, each until it stops itself; returns
     * how many there were. Other started services are dropped.
     */
    public static int runStarted(Application app, Class<? extends IntentService> cls) {
        int count = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                IntentService service = Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
                long end = System.currentTimeMillis() + 20000;
                while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
                    sleep();
                }
                assertTrue(cls.getSimpleName() + " did not finish", shadowOf(service).isStoppedBySelf());
                count++;
            }
        }
        return count;
    }

    /** The scheduled alarm whose broadcast has this action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context ctx, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    public static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
