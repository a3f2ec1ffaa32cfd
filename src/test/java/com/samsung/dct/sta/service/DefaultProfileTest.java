/*
 * Seeds the preferences with a non-default profile, sends ACTION_PACKAGE_REPLACED for the app's
 * own package, runs the StaService that the broadcast starts, and polls until the preference
 * reports the default profile.
 */
package com.samsung.dct.sta.service;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.sta.StaSettings;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An update of the agent (package replaced) on a device with no content installed and no content
 * update waiting applies the default configuration profile.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultProfileTest {

    @Test
    public void packageReplacedWithNoContentAppliesTheDefaultProfile() throws Exception {
        Application app = Host.prepare();
        Content.bindService(app);
        StaSettings.getInstance(app).setMainVersion(ApkxVersions.MAIN);
        Preference pref = Preference.getInstance(app);
        pref.setCurrentCPUID("store-profile-7");
        pref.setCurrentCPName("Store 7");
        // The custom id and name, together with the default flag cleared, make the three
        // assertions below show a real switch to the default profile.
        pref.setDefaultCP(false);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        Host.idle();
        // The broadcast only queues a service start; building StaService from that intent and
        // calling create and startCommand runs it as the system would.
        Robolectric.buildService(StaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Checks every 10 ms for up to 10 s; if the flag never flips, the loop ends and assertTrue
        // fails.
        for (long end = System.currentTimeMillis() + 10000; !pref.isDefaultCP() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        // Runs anything posted while the flag was being polled, before the id and name are read.
        Host.idle();

        assertTrue(pref.isDefaultCP());
        assertEquals(Preference.DEFAULT_PROFILE_UID, pref.getCurrentCPUID());
        assertEquals(Preference.DEFAULT_PROFILE_NAME, pref.getCurrentCPName());
    }
}
