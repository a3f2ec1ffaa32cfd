package com.samsung.dct.sta.ui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.compliance.ComplianceIntentService;
import com.samsung.dct.sta.config.ConfigAnnotations;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.storage.RMSettings;

import host.ReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retail settings screen that developer settings opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    private SettingActivity open() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idle();
        return screen;
    }

    private static String summary(SettingActivity screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    private static boolean checked(SettingActivity screen, String key) {
        return ((SwitchPreference) screen.findPreference(key)).isChecked();
    }

    @Test
    public void showsTheEnabledSettingsByCategoryWithXmlOrStoredValues() throws Exception {
        File config = new File(app.getFilesDir(), "sta/config");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<RetailModeConfig><configs>"
                + "<config key=\"demo_reset_interval\">90</config>"
                + "<config key=\"use_delete_apks\">false</config>"
                + "<config key=\"screen_timeout\">20</config>"
                + "</configs></RetailModeConfig>").getBytes(StandardCharsets.UTF_8));
        app = Host.prepare();
        RMSettings.getInstance(app).setSetting("screen_timeout", "30");
        RMSettings.getInstance(app).setSetting("enable_demo_reset", false);

        SettingActivity screen = open();

        PreferenceScreen root = screen.getPreferenceScreen();
        List<String> categories = new ArrayList<String>();
        List<List<String>> keys = new ArrayList<List<String>>();
        int count = 0;
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            PreferenceCategory category = (PreferenceCategory) root.getPreference(i);
            categories.add(String.valueOf(category.getTitle()));
            keys.add(new ArrayList<String>());
            for (int j = 0; j < category.getPreferenceCount(); j++, count++) {
                keys.get(i).add(category.getPreference(j).getKey());
            }
        }
        assertEquals(Arrays.asList("Demo reset", "Volume", "Brightness", "Browser", "Home screen",
                "Turn on/off features", "Allow/disallow features", "Reset features", "General"), categories);
        assertEquals(Arrays.asList("enable_demo_reset", "demo_reset_interval", "demo_reset_now",
                "use_delete_apks", "use_delete_media_files", "use_wipe_all_recent_task", "bluetooth_always_on",
                "screen_timeout", "input_timeout"), keys.get(0));
        int enabled = 0;
        for (Method method : ConfigSettings.class.getMethods()) {
            ConfigAnnotations ann = method.getAnnotation(ConfigAnnotations.class);
            enabled += ann != null && ann.enabled() ? 1 : 0;
        }
        assertEquals(enabled + 5, count);
        assertEquals(Arrays.asList("server_ip_port", "compliance_interval", "location_timeout", "report_path",
                "encoded"), keys.get(8));
        assertEquals("Enable demo reset", String.valueOf(screen.findPreference("enable_demo_reset").getTitle()));

        assertEquals("90", summary(screen, "demo_reset_interval"));
        assertFalse(checked(screen, "use_delete_apks"));
        assertEquals("30", summary(screen, "screen_timeout"));
        assertFalse(checked(screen, "enable_demo_reset"));
    }

    @Test
    public void changesAreReadByConfigSettingsAndSurviveARestart() {
        SettingActivity screen = open();
        assertTrue(checked(screen, "enable_demo_reset"));

        Screens.tap(screen, "enable_demo_reset");
        Screens.type(screen, "demo_reset_interval", "45");

        assertFalse(ConfigSettings.instance(app).isDemoResetEnabled());
        assertEquals(45, (int) ConfigSettings.instance(app).getDemoResetInterval());
        app = Host.prepare();
        assertFalse(ConfigSettings.instance(app).isDemoResetEnabled());
        assertEquals(45, (int) ConfigSettings.instance(app).getDemoResetInterval());
        screen = open();
        assertFalse(checked(screen, "enable_demo_reset"));
        assertEquals("45", summary(screen, "demo_reset_interval"));
    }

    @Test
    public void aValueOutsideMinAndMaxIsRefusedWithAMessage() {
        SettingActivity screen = open();
        String shown = summary(screen, "screen_timeout");

        Screens.type(screen, "screen_timeout", "5");

        assertEquals(app.getString(R.string.minimum_duration, 15), ShadowToast.getTextOfLatestToast());
        assertFalse(RMSettings.getInstance(app).hasSetting("screen_timeout"));
        assertEquals(shown, summary(screen, "screen_timeout"));

        Screens.type(screen, "volume_value", "101");

        assertEquals(app.getString(R.string.maximum_duration, 100), ShadowToast.getTextOfLatestToast());
        assertFalse(RMSettings.getInstance(app).hasSetting("volume_value"));
    }

    @Test
    public void demoResetNowAsksThenStartsADemoReset() {
        final List<Intent> resets = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets.add(intent);
            }
        }, new IntentFilter(StaService.ACTION_DEMO_RESET_ALARM));
        SettingActivity screen = open();

        Screens.tap(screen, "demo_reset_now");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_demo_reset_now), shadowOf(dialog).getMessage());
        assertTrue(resets.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, resets.size());
        assertTrue(ConfigSettings.instance(app).isDemoResetEnabled());
    }

    @Test
    public void reportSettingsAreShownByDeviceInfoAndServerAndIntervalUsedByTheNextReport() throws Exception {
        ReportServer server = new ReportServer();
        String address = server.start();
        try {
            StaService sta = Robolectric.buildService(StaService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StaService.class),
                    sta.onBind(new Intent(app, StaService.class)));
            SettingActivity screen = open();

            Screens.type(screen, "server_ip_port", address);
            Screens.type(screen, "compliance_interval", "30");
            Screens.type(screen, "location_timeout", "20");
            Screens.type(screen, "report_path", "/sdcard/reports");
            Screens.tap(screen, "encoded");

            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm compliance = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getAction()
                        .equals(StaService.class.getName() + ".ACTION_STA_COMPLIANCE")) {
                    assertNull("one compliance alarm", compliance);
                    compliance = alarm;
                }
            }
            assertNotNull(compliance);
            assertEquals(30 * 60 * 1000L, compliance.interval);

            Screens.onWifi();
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                    new Intent(app, DeviceInfoActivity.class).putExtra(DeviceInfoActivity.START_PARAM_ADVANCED, true))
                    .setup().get();
            String stored = Screens.info(info).get("RETAILMODE PERSISTENCE SETTINGS: ");
            assertTrue(stored, stored.contains("\nSERVER IP-PORT: " + address + "\n"));
            assertTrue(stored, stored.contains("\nCOMPLIANCE INTERVAL: 1800000\n"));
            assertTrue(stored, stored.contains("\nLOCATION TIMEOUT: 20\n"));
            assertTrue(stored, stored.endsWith("\nREPORT DUMP INFO - path: /sdcard/reports\ndump encoded reports: true"));

            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = new ComponentName("com.example.demo", "com.example.demo.Main");
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
            shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
            while (shadowOf(app).getNextStartedService() != null) {
                // what started before the alarm
            }
            alarms.fireAlarm(compliance);
            Host.idle();
            Intent report = shadowOf(app).getNextStartedService();
            assertEquals(ComplianceIntentService.class.getName(), report.getComponent().getClassName());
            Robolectric.buildService(ComplianceIntentService.class, report).create().startCommand(0, 1);
            for (int i = 0; i < 100 && server.getRequests().isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, server.getRequests().size());
            assertEquals("/compliance", server.getRequests().get(0).path);
        } finally {
            server.stop();
        }
    }
}
