/*
 * Robolectric tests of SettingActivity, each starting from Host.prepare(). They check which
 * categories and entries the screen shows, and whether summaries come from config values or stored
 * settings. They also check that edits reach RMSettings and ConfigSettings and still hold after
 * another prepare, and that values outside a range are refused with a toast. The last test shows
 * that report settings appear in advanced device info and drive the next compliance alarm and its
 * request to a local ReportServer.
 */
package com.samsung.dct.sta.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.compliance.ComplianceIntentService;
import com.samsung.dct.sta.config.ConfigAnnotations;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.service.Boot;
import com.samsung.dct.sta.service.DemoDevice;
import com.samsung.dct.sta.storage.RMSettings;

import host.ReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retail settings screen that developer settings opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Tests that call Host.prepare() again reassign app, so later calls use the Application it
        // returns.
        app = Host.prepare();
    }

    private SettingActivity open() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idle();
        return screen;
    }

    private static String summary(SettingActivity screen, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    private static boolean checked(SettingActivity screen, String key) {
        return ((SwitchPreference) screen.findPreference(key)).isChecked();
    }

    @Test
    public void showsTheEnabledSettingsByCategoryWithXmlOrStoredValues() throws Exception {
        // The config gives interval 90, use_delete_apks false and screen_timeout 20. It is set
        // before the prepare that follows, so the screen sees it.
        Boot.config(app, "", "demo_reset_interval", "90", "use_delete_apks", "false", "screen_timeout", "20");
        app = Host.prepare();
        // The stored 30 overrides the configured 20, so the summary checked below is 30, not 20.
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
            // count grows with every entry in every category, so it totals all entries on the
            // screen.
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
            // Counts the ConfigSettings methods whose ConfigAnnotations say enabled. The screen
            // must show exactly five entries more than that.
            enabled += ann != null && ann.enabled() ? 1 : 0;
        }
        assertEquals(enabled + 5, count);
        // keys.get(8) is the ninth category, General.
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
        // On a freshly prepared app, demo reset starts enabled, so the tap below turns it off.
        assertTrue(checked(screen, "enable_demo_reset"));

        Screens.tap(screen, "enable_demo_reset");
        Screens.type(screen, "demo_reset_interval", "45");

        assertFalse(ConfigSettings.instance(app).isDemoResetEnabled());
        assertEquals(45, (int) ConfigSettings.instance(app).getDemoResetInterval());
        // After another prepare, ConfigSettings still reads false and 45, and a newly opened
        // screen shows the same values.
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

        // 5 is below the minimum of 15, so a minimum_duration toast with 15 appears. Nothing is
        // stored and the summary stays as it was.
        Screens.type(screen, "screen_timeout", "5");

        assertEquals(app.getString(R.string.minimum_duration, 15), ShadowToast.getTextOfLatestToast());
        assertFalse(RMSettings.getInstance(app).hasSetting("screen_timeout"));
        assertEquals(shown, summary(screen, "screen_timeout"));

        // 101 is above the maximum of 100 for volume_value, so it is refused in the same way with
        // maximum_duration.
        Screens.type(screen, "volume_value", "101");

        assertEquals(app.getString(R.string.maximum_duration, 100), ShadowToast.getTextOfLatestToast());
        assertFalse(RMSettings.getInstance(app).hasSetting("volume_value"));
    }

    @Test
    public void reportSettingsAreShownByDeviceInfoAndServerAndIntervalUsedByTheNextReport() throws Exception {
        ReportServer server = new ReportServer();
        String address = server.start();
        try {
            Content.bindService(app);
            SettingActivity screen = open();

            // The address returned by the local ReportServer becomes the server setting, so the
            // compliance report below goes to that server.
            Screens.type(screen, "server_ip_port", address);
            Screens.type(screen, "compliance_interval", "30");
            Screens.type(screen, "location_timeout", "20");
            Screens.type(screen, "report_path", "/sdcard/reports");
            Screens.tap(screen, "encoded");

            ShadowAlarmManager.ScheduledAlarm compliance = Boot.alarm(app, Boot.COMPLIANCE);
            // The typed 30 is taken as minutes: 30 × 60 × 1000 = 1,800,000 ms. Device info shows
            // the same number as COMPLIANCE INTERVAL below.
            assertEquals(30 * 60 * 1000L, compliance.interval);

            Screens.onWifi();
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                    new Intent(app, DeviceInfoActivity.class).putExtra(DeviceInfoActivity.START_PARAM_ADVANCED, true))
                    .setup().get();
            String stored = Screens.info(info).get("RETAILMODE PERSISTENCE SETTINGS: ");
            assertTrue(stored, stored.contains("\nSERVER IP-PORT: " + address + "\n"));
            assertTrue(stored, stored.contains("\nCOMPLIANCE INTERVAL: 1800000\n"));
            assertTrue(stored, stored.contains("\nLOCATION TIMEOUT: 20\n"));
            // The row ends with encoded true after the single tap on encoded above.
            assertTrue(stored, stored.endsWith("\nREPORT DUMP INFO - path: /sdcard/reports\ndump encoded reports: true"));

            DemoDevice.top(app, "com.example.demo");
            shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
            // Drains the queue of services started so far, so what is counted after the alarm
            // fires reflects only what the alarm started.
            while (shadowOf(app).getNextStartedService() != null) {
                // what started before the alarm
            }
            shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(compliance);
            Host.idle();
            // The one alarm gives exactly one ComplianceIntentService run and one request, on
            // /compliance, to the local server.
            assertEquals(1, Boot.runStarted(app, ComplianceIntentService.class));
            assertEquals(1, server.getRequests().size());
            assertEquals("/compliance", server.getRequests().get(0).path);
        } finally {
            // Stopped in finally, so the server is closed even when an assertion above fails.
            server.stop();
        }
    }
}
