/*
 * Checks that GearListener responds to a device-attached broadcast, and to none of the other
 * actions it names. After a five-second delay it sends a package-added broadcast for the
 * configured package with that package's uid. The test configures the package name, registers the
 * app under a uid, then moves the main looper's clock forward. It checks the broadcasts the shadow
 * application recorded before and after the delay.
 */
package com.samsung.dct.sta.event;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.service.Boot;
import com.samsung.dct.sta.service.DemoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Gear watch attached to the demo device: its host package is announced as added. */
@RunWith(RobolectricTestRunner.class)
public class GearListenerTest {
    private static final String GEAR = "com.example.gearmanager";

    @Test
    public void attachedAnnouncesTheGearPackageWithItsUidAfterTheDelayOtherActionsNothing() {
        Application app = Host.prepare();
        Boot.config(app, "", "gear_apk_pkg_name", GEAR);
        // 10300 is the uid the announced broadcast must carry in EXTRA_UID.
        DemoDevice.addApp(app, GEAR, 10300);

        // Connect, detach and disconnect are sent, and six seconds pass, longer than the attach
        // delay, with no package-added broadcast expected.
        for (String action : new String[] { GearListener.ACTION_CONNECT, GearListener.ACTION_DEVICE_DETACHED,
                GearListener.ACTION_DISCONNECT }) {
            app.sendBroadcast(new Intent(action));
        }
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, packageAdded(app).size());

        app.sendBroadcast(new Intent(GearListener.ACTION_DEVICE_ATTACHED));
        Host.idle();
        // 4900 ms brings nothing, and 100 ms more, 5000 ms in all, brings exactly one broadcast,
        // which pins the delay to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, packageAdded(app).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Intent> added = packageAdded(app);
        assertEquals(1, added.size());
        assertEquals("package:" + GEAR, added.get(0).getDataString());
        // The default of -1 shows the extra is missing; a match shows the uid came from the
        // installed package.
        assertEquals(10300, added.get(0).getIntExtra(Intent.EXTRA_UID, -1));
    }

    /**
     * Filters every broadcast the app has sent so far down to PACKAGE_ADDED, so earlier broadcasts
     * of other actions do not count.
     */
    private static List<Intent> packageAdded(Application app) {
        List<Intent> added = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(i.getAction())) {
                added.add(i);
            }
        }
        return added;
    }
}
