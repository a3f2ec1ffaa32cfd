/*
 * A Robolectric test of DeviceInfoActivity opened without the advanced extra. It fakes a device
 * id, a GPS location and a Wi-Fi connection on the shadow system services before building the
 * screen. It then reads the rows through Screens.info and checks their titles, in order, and their
 * texts. Finally it clicks the last row and expects a toast showing that row's text.
 */
package com.samsung.dct.sta.ui;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device info screen in basic mode (advanced mode: SettingActivityTest, DeveloperSettingsActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void listsTheDeviceRowsAndATapShowsTheRowText() {
        Host.prepare();
        Screens.onWifi();
        Application app = RuntimeEnvironment.getApplication();
        // The id, location and network are all set before the activity is built, so the rows read
        // at setup hold these values.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.125);
        // simulateLocation gives the location manager a last known GPS fix. The expected row
        // starts with a newline and puts latitude 51.5 and longitude -0.125 on lines of their own.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();

        Map<String, String> rows = Screens.info(screen);
        // Screens.info fills a LinkedHashMap in adapter order, so this checks the order of the
        // seven titles as well as which titles appear. No persistence-settings row appears in
        // basic mode.
        assertEquals(Arrays.asList("DEVICE ID:", "RETAIL MODE CLIENT APP: ", "LAST KNOWN LATITUDE & LONGITUDE: ",
                "CONNECTION INFO: ", "WI-FI DUAL BAND:", "WI-FI FREQUENCY BAND", "BUILD INFORMATION"),
                new ArrayList<String>(rows.keySet()));
        assertEquals("356938035643809", rows.get("DEVICE ID:"));
        assertEquals("\nLatitude: 51.5\nLongitude: -0.125", rows.get("LAST KNOWN LATITUDE & LONGITUDE: "));
        assertTrue(rows.get("RETAIL MODE CLIENT APP: "), rows.get("RETAIL MODE CLIENT APP: ").contains(screen.getPackageName()));
        assertTrue(rows.get("CONNECTION INFO: "), rows.get("CONNECTION INFO: ").startsWith("Active Network: WIFI"));
        assertTrue(rows.get("BUILD INFORMATION"), rows.get("BUILD INFORMATION").startsWith("Build SDK: 35"));

        ListView list = (ListView) screen.findViewById(R.id.lst_Items);
        // Position 6 is the seventh and last row, BUILD INFORMATION, in the order checked above. A
        // null view is passed because only the position and id are needed to pick the row.
        list.performItemClick(null, 6, 6);
        assertEquals(rows.get("BUILD INFORMATION"), ShadowToast.getTextOfLatestToast());
    }
}
