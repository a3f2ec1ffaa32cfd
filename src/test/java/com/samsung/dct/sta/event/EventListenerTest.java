/*
 * Drives the manifest receiver EventListener with system broadcasts and checks what the app does
 * in response. Each test starts from Host.prepare. Boot and connectivity changes are checked
 * against the enterprise policy objects from Host.edm. Wi-Fi state changes are checked by reading
 * the band back from WifiManagerProxy. Small helpers set up the Robolectric shadows for network
 * state and scan results, send a broadcast and call Host.idle. Results that land in preferences,
 * alarms or running threads are read back by their own helpers.
 */
package com.samsung.dct.sta.event;

import android.app.Application;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.DateTimePolicy;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.proxy.WifiManagerProxy;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.StaServiceClient;
import com.samsung.dct.sta.analytics.AnalyticsHandlerThread;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.service.Boot;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.ui.DownloaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's broadcasts to the manifest receiver EventListener: boot, package replaced,
 * connectivity (date and time policy) and Wi-Fi state (the 5 GHz band rules of EventHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class EventListenerTest {
    /**
     * Package names the content is said to install; the boot-with-content test expects
     * uninstallation to be disabled for both.
     */
    private static final String DEMO = "com.example.demoloop";
    private static final String SHOP = "com.example.shopapp";

    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    @Test
    public void bootStartsStaServiceWhichRunsThroughBindsTheClientAndCountsTheReboot() {
        // 120 is the interval with no file and no override, the same default the malformed-file
        // test expects.
        assertEquals(120, ConfigSettings.instance(app).getDemoResetInterval().intValue());
        Boot.config(app, "", "demo_reset_interval", "17");

        Boot.boot(app);

        // the config was loaded again, and the screen receiver and demo reset alarm are set up
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        // The test expects the alarm 17000 ms ahead, so the 17 given to Boot.config counts in
        // seconds. It also shows the config was loaded again on boot, since the value before boot
        // was 120.
        ShadowAlarmManager.ScheduledAlarm reset = Boot.alarm(app, StaService.ACTION_DEMO_RESET_ALARM);
        assertNotNull(reset);
        assertEquals(17000, reset.triggerAtTime - SystemClock.elapsedRealtime());
        // onCreate ran to its end, where it starts to follow changes and removals of stored settings
        RMSettings.getInstance(app).setSetting("screen_timeout", "45");
        // A screen_timeout of 45 seconds is written as 45000 ms to the system setting, and
        // removing it gives the 60000 ms fallback.
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        RMSettings.getInstance(app).removeSetting("screen_timeout");
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        // the client is bound to the service
        final boolean[] connected = { false };
        // The flag is checked right after setListener with no idle in between, so the client must
        // already be bound and call the listener during this call.
        StaServiceClient.getInstance(app).setListener("test", new StaServiceClient.IStaServiceListener() {
            @Override
            public void onStaServiceConnected() {
                connected[0] = true;
            }

            @Override
            public void onStaServiceDisconnected() {
            }
        });
        assertTrue(connected[0]);
        // without content: no compliance alarm, no analytics thread
        assertNull(Boot.alarm(app, Boot.COMPLIANCE));
        assertEquals(0, analyticsThreads());

        // Boot.boot counted the first reboot. A second BOOT_COMPLETED sent through the receiver
        // must bring the count in preferences to 2.
        assertEquals(1, reboots());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(2, reboots());
    }

    @Test
    public void bootWithContentInstalledProtectsTheAppsAndStartsComplianceAlarmAndAnalyticsThread() {
        Boot.config(app, "", "demo_loop_package_name", DEMO, "server_ip_port", "report.invalid:80");
        Boot.contentInstalled(app, DEMO, SHOP);

        Boot.boot(app);

        ApplicationPolicy policy = Host.edm.getApplicationPolicy();
        // Protection is done off the main looper, so the test polls for up to 20 seconds of wall
        // time. Each pass runs the main looper and sleeps, and the assertions below report the
        // failure if time runs out.
        long end = System.currentTimeMillis() + 20000;
        while ((policy.isApplicationUninstallationEnabled(DEMO) || policy.isApplicationUninstallationEnabled(SHOP))
                && System.currentTimeMillis() < end) {
            Host.idle();
            Boot.sleep();
        }
        assertFalse(policy.isApplicationUninstallationEnabled(DEMO));
        assertFalse(policy.isApplicationUninstallationEnabled(SHOP));
        ShadowAlarmManager.ScheduledAlarm compliance = Boot.alarm(app, Boot.COMPLIANCE);
        assertNotNull(compliance);
        // 6 * 60 * 60 * 1000 = 21,600,000 ms, so the alarm repeats every six hours.
        assertEquals(6 * 60 * 60 * 1000, compliance.interval);
        assertEquals(1, analyticsThreads());
    }

    @Test
    public void packageReplacedOfThisAppStartsServiceAndLauncherScreenOfOtherAppsNothing() {
        packageReplaced(app.getPackageName());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StaService.class.getName(), service.getComponent().getClassName());
        // The flag is passed as the string "true", not as a boolean extra.
        assertEquals("true", service.getStringExtra("isPackageReplaced"));
        assertEquals(DownloaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(service.getComponent(), shadowOf(app).getNextStartedService().getComponent()); // the client's bind

        // The second name only starts with this app's package name, so the receiver is expected to
        // match the package exactly, not by prefix.
        for (String other : new String[] { SHOP, app.getPackageName() + ".helper" }) {
            packageReplaced(other);
            assertNull(other, shadowOf(app).getNextStartedService());
            assertNull(other, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void connectivitySetsAutomaticTimeAndBlocksDateChangesUnlessAllowed() {
        DateTimePolicy policy = Host.edm.getDateTimePolicy();
        // Automatic time is turned off first so that a later true can only come from the receiver.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        connectivity(false);
        assertFalse(policy.getAutomaticTime());
        assertTrue(policy.isDateTimeChangeEnabled());

        connectivity(true);
        assertTrue(policy.getAutomaticTime());
        assertFalse(policy.isDateTimeChangeEnabled());

        // With date changes allowed, automatic time is reset to off so the next connection must
        // turn it on again, while date changes stay enabled.
        RMSettings.getInstance(app).setSetting("allow_change_date_and_time", true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        connectivity(true);
        assertTrue(policy.getAutomaticTime());
        assertTrue(policy.isDateTimeChangeEnabled());
    }

    @Test
    public void wifiStateChangeWithForce5GhzPicksTheBandByEventHandlersRules() {
        // The connection reports 2412 MHz, a 2.4 GHz channel, so moving to 5 GHz depends on the
        // scan results alone.
        RMSettings.getInstance(app).setSetting("force_5ghz_wifi", true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Shop");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(2412);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<ScanResult>();
        scan.add(scanEntry("Shop", "02:00:00:00:00:01", 2412));
        scan.add(scanEntry("Other", "02:00:00:00:00:03", 5180));

        // only another network is on 5 GHz: the band stays AUTO
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_AUTO, wifiStateChange(true, scan));
        // the shop's network also has a 5 GHz entry
        scan.add(scanEntry("Shop", "02:00:00:00:00:02", 5180));
        // The shop's network now also has a 5180 MHz entry under another BSSID, which is what
        // switches the band to 5 GHz.
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_5GHZ, wifiStateChange(true, scan));
        // disconnected: back to AUTO
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_AUTO, wifiStateChange(false, scan));
        // forcing turned off resets a 5 GHz band to AUTO
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_5GHZ, wifiStateChange(true, scan));
        RMSettings.getInstance(app).setSetting("force_5ghz_wifi", false);
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_AUTO, wifiStateChange(true, scan));
        // a band pinned to 2 GHz is left alone
        RMSettings.getInstance(app).setSetting("force_5ghz_wifi", true);
        // The band is pinned to 2 GHz through the proxy, and the test expects a later state change
        // to leave that choice in place.
        WifiManagerProxy.getInstance(app).setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_2GHZ, true);
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_2GHZ, wifiStateChange(true, scan));
        // frequency unknown and no scan results: the band stays AUTO
        WifiManagerProxy.getInstance(app).setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_AUTO, true);
        // Frequency 0 and null scan results are the case where nothing shows a 5 GHz entry for the
        // shop's network, so AUTO must stay.
        shadowOf(info).setFrequency(0);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals(WifiManager.WIFI_FREQUENCY_BAND_AUTO, wifiStateChange(true, null));
    }

    /**
     * The package travels in the data URI as package:<name>, which only reaches EventListener
     * through the data-scheme filter Host registers.
     */
    private void packageReplaced(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
        Host.idle();
    }

    /**
     * Only the active network is changed here, which is what the date and time handling reads.
     */
    private void connectivity(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network(connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
    }

    /** Sends the Wi-Fi state change and returns the band the proxy has then. */
    private int wifiStateChange(boolean connected, List<ScanResult> scan) {
        // Sets the Wi-Fi network info and scan results before sending, because the receiver reads
        // both when the broadcast arrives. It then reads the band the handler left.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(connected));
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(scan);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Host.idle();
        return WifiManagerProxy.getInstance(app).getFrequencyBand();
    }

    /**
     * Arguments are detailed state, type Wi-Fi, subtype 0, available true and connected, so the
     * detailed state and connected flag always agree.
     */
    private static NetworkInfo network(boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
    }

    private static ScanResult scanEntry(String ssid, String bssid, int frequency) {
        ScanResult sr = new ScanResult();
        sr.SSID = ssid;
        sr.BSSID = bssid;
        sr.frequency = frequency;
        return sr;
    }

    /**
     * The reboot counter kept in default shared preferences; 0 means no reboot was counted yet.
     */
    private int reboots() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_reboots", 0);
    }

    /**
     * Scans every thread in the JVM and counts live AnalyticsHandlerThread instances, so a thread
     * that has ended does not count.
     */
    private static int analyticsThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AnalyticsHandlerThread && t.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
