package com.samsung.dct.sta.storage;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.config.ConfigTest;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.service.StaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RMSettings in retailmode.db: kept across a restart of the app, the channel with them, and
 * observed by the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class RMSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    @Test
    public void settingsAndChannelSurviveRestart() throws Exception {
        ConfigTest.placeConfigFile(app, ConfigTest.XML);
        RMSettings settings = RMSettings.getInstance(app);
        settings.setSetting("demo_reset_interval", "45");
        settings.setSetting("channel", "CARRIER");

        // The process ends: its database connection goes, then the app starts again.
        RMDatabaseHelper.reset(app);
        Host.prepare();

        assertEquals("CARRIER", ReportingConstants.CHANNEL_NAME);
        ConfigSettings cfg = ConfigSettings.instance(app);
        assertEquals(45, cfg.getDemoResetInterval().intValue());
        // The stored channel picks its own configs out of the content's config.
        assertTrue(cfg.getForce5GhzWifi());
    }

    @Test
    public void serviceFollowsChangesAndRemovals() throws Exception {
        Robolectric.buildService(StaService.class, new Intent(app, StaService.class)).create();
        Host.idle();
        RMSettings settings = RMSettings.getInstance(app);

        settings.setSetting("screen_timeout", "30");
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT));

        settings.removeSetting("screen_timeout");
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
