/*
 * Robolectric tests of DeveloperSettingsActivity, each starting from Host.prepare() and a fully
 * set-up screen. The first test shows that the back button depends on whether debug_mode differs
 * from its value at opening. The other two show that the settings and device_info entries start
 * SettingActivity and DeviceInfoActivity.
 */
package com.samsung.dct.sta.ui;

import android.preference.SwitchPreference;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.LibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer settings screen that the service password opens. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsActivityTest {

    private DeveloperSettingsActivity screen;

    @Before
    public void setUp() {
        Host.prepare();
        screen = Robolectric.buildActivity(DeveloperSettingsActivity.class).setup().get();
    }

    @Test
    public void debugSwitchIsStoredAndBackMovesTheTaskBackOnlyWhenItChanged() {
        Screens.tap(screen, "debug_mode");

        assertTrue(((SwitchPreference) screen.findPreference("debug_mode")).isChecked());
        // Host.prepare() runs again before the stored flag is read, so the check covers what the
        // settings give after that call, not just the switch state.
        Host.prepare();
        assertTrue(LibraryApp.getSettings().debugMode());
        // The switch now differs from its value at opening, so back only moves the task to the
        // back and the activity is not finishing.
        screen.onBackPressed();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
        assertFalse(screen.isFinishing());

        Screens.tap(screen, "debug_mode"); // back to what it was on opening
        assertFalse(LibraryApp.getSettings().debugMode());
        // With the switch back at its value at opening, back finishes the activity instead.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsOpensTheSettingScreen() {
        Screens.tap(screen, "settings");

        Screens.next(screen, SettingActivity.class);
    }

    @Test
    public void deviceInfoOpensDeviceInfoInAdvancedMode() {
        Screens.onWifi();
        Screens.tap(screen, "device_info");

        DeviceInfoActivity info = Screens.next(screen, DeviceInfoActivity.class);
        // This row is absent from the basic-mode list checked in DeviceInfoActivityTest, so its
        // presence shows the screen opened in advanced mode.
        assertTrue(Screens.info(info).containsKey("RETAILMODE PERSISTENCE SETTINGS: "));
    }
}
