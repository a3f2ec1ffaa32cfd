/*
 * Checks how the app reads its retail mode configuration file and lets stored settings override
 * it. Each test writes XML to the path StaUtils gives, then calls Config.loadConfig. It reads
 * values through ConfigSettings and changes overrides through RMSettings. The tests expect set
 * overrides to win, removed overrides to fall back to the file, and a broken file to give built-in
 * defaults. The last test ends the database connection and runs Host.prepare again, then expects
 * the stored channel and override to be in effect.
 */
package com.samsung.dct.sta.config;

import android.app.Application;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.storage.RMDatabaseHelper;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.utils.StaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The content's RetailModeConfig.xml, copied where StaUtils says, read by Config.loadConfig and
 * seen through ConfigSettings, with RMSettings overrides on top, kept in retailmode.db across a
 * restart of the app with the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Three top-level configs, two apps to disable and one config that sits only under the CARRIER
     * channel, so force_5ghz_wifi should only be seen once that channel is chosen.
     */
    private static final String XML = "<RetailModeConfig>\n"
            + "  <configs>\n"
            + "    <config key=\"enable_demo_reset\">false</config>\n"
            + "    <config key=\"demo_reset_interval\">30</config>\n"
            + "    <config key=\"demo_loop_package_name\">com.example.demo</config>\n"
            + "  </configs>\n"
            + "  <disableApps><app>com.example.game</app><app>com.example.chat</app></disableApps>\n"
            + "  <channels><channel name=\"CARRIER\"><configs>\n"
            + "    <config key=\"force_5ghz_wifi\">true</config>\n"
            + "  </configs></channel></channels>\n"
            + "</RetailModeConfig>\n";

    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    /** Writes the config where the installer copies it and loads it as the installer does. */
    private static void placeConfigFile(Application app, String xml) throws Exception {
        // Host.prepare empties shared storage before each test, so the parent folders have to be
        // made again before writing.
        File file = new File(StaUtils.getRetailModeConfig(app));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The file must be on disk before this call, because loadConfig reads it from that path.
        Config.loadConfig(app);
    }

    @Test
    public void configFileValuesAndOverrides() throws Exception {
        placeConfigFile(app, XML);
        ConfigSettings cfg = ConfigSettings.instance(app);
        RMSettings settings = RMSettings.getInstance(app);

        assertFalse(cfg.isDemoResetEnabled());
        assertEquals(30, cfg.getDemoResetInterval().intValue());
        assertEquals("com.example.demo", cfg.getRetailDemoPackageName());
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), cfg.getAppstoDisable());

        // The interval is stored as the string "45" yet read back as the number 45, so the
        // override replaces the file's 30.
        settings.setSetting("demo_reset_interval", "45");
        settings.setSetting("enable_demo_reset", true);
        settings.setSetting("demo_loop_package_name", "com.example.other");
        assertEquals(45, cfg.getDemoResetInterval().intValue());
        assertTrue(cfg.isDemoResetEnabled());
        assertEquals("com.example.other", cfg.getRetailDemoPackageName());

        // With the overrides gone, each getter falls back to the file's value: 30, false and the
        // demo package.
        settings.removeSetting("demo_reset_interval");
        settings.removeSetting("enable_demo_reset");
        settings.removeSetting("demo_loop_package_name");
        assertEquals(30, cfg.getDemoResetInterval().intValue());
        assertFalse(cfg.isDemoResetEnabled());
        assertEquals("com.example.demo", cfg.getRetailDemoPackageName());
    }

    @Test
    public void malformedFileGivesDefaults() throws Exception {
        // Cutting at the first closing configs tag leaves the document unclosed, so it cannot be
        // parsed. The expected defaults are reset enabled, interval 120, and nulls rather than an
        // empty list.
        placeConfigFile(app, XML.substring(0, XML.indexOf("</configs>")));
        ConfigSettings cfg = ConfigSettings.instance(app);

        assertTrue(cfg.isDemoResetEnabled());
        assertEquals(120, cfg.getDemoResetInterval().intValue());
        assertNull(cfg.getRetailDemoPackageName());
        assertNull(cfg.getAppstoDisable());
    }

    @Test
    public void settingsAndChannelSurviveRestart() throws Exception {
        placeConfigFile(app, XML);
        RMSettings settings = RMSettings.getInstance(app);
        settings.setSetting("demo_reset_interval", "45");
        settings.setSetting("channel", "CARRIER");

        // The process ends: its database connection goes, then the app starts again.
        RMDatabaseHelper.reset(app);
        // Host.prepare sets the singletons and ReportingConstants.CHANNEL_NAME to null, so what
        // follows can only come from what the restarted app reads back.
        Host.prepare();

        // CHANNEL_NAME was null after the reset, so CARRIER here was set again during startup from
        // the stored channel setting.
        assertEquals("CARRIER", ReportingConstants.CHANNEL_NAME);
        ConfigSettings cfg = ConfigSettings.instance(app);
        // 45 rather than the file's 30 shows the override was kept in the database across the
        // restart.
        assertEquals(45, cfg.getDemoResetInterval().intValue());
        // The stored channel picks its own configs out of the content's config.
        assertTrue(cfg.getForce5GhzWifi());
    }
}
