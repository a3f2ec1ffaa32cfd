/*
 * Opens the store menu's two apps screens and checks which installed apps they list, how the rows
 * are ticked and what clicks write to ApplicationPolicy. Both screens list only apps whose
 * installer is one of the two store installers used here; the sideloaded app is never listed. On
 * the uninstall screen a tick means uninstallation is disabled, and on the force-stop screen it
 * means the package is on the force-stop blacklist, where a switch also lists system apps. With no
 * store apps both screens show a status text.
 */
package com.samsung.dct.sta.ui;

import android.app.Application;
import android.app.enterprise.ApplicationPolicy;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckedTextView;

import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store menu's apps screens: uninstall prevention (whitelisting) and force-stop prevention. */
@RunWith(RobolectricTestRunner.class)
public class AppsScreensTest {

    private Application app;
    private ApplicationPolicy policy;

    @Before
    public void setUp() {
        app = Host.prepare();
        policy = Host.edm.getApplicationPolicy();
    }

    /**
     * A null installer stands for an app not installed from a store; the system flag decides
     * whether the switch is needed to list it.
     */
    private void install(String pkg, String label, String installer, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        app.getPackageManager().setInstallerPackageName(pkg, installer);
    }

    /** Two store apps, an app not from a store and a system app. */
    private void installApps() {
        // Of these four only the first two are listed by default; "System" appears only once the
        // switch is on.
        install("com.example.shop1", "Shop 1", "com.android.vending", false);
        install("com.example.shop2", "Shop 2", "com.sec.android.app.samsungapps", false);
        install("com.example.sideloaded", "Sideloaded", null, false);
        install("com.example.system", "System", null, true);
    }

    private <T extends CheckedTextActivity> T open(String entry, Class<T> cls) {
        DcaMainActivity menu = Robolectric.buildActivity(DcaMainActivity.class).setup().get();
        Screens.tap(menu, entry);
        return Screens.next(menu, cls);
    }

    private static List<String> shown(List<CheckedTextView> rows) {
        List<String> names = new ArrayList<String>();
        for (CheckedTextView row : rows) {
            // Row label plus tick marker, e.g. a ticked "Shop 2" gives "Shop 2 [x]".
            names.add(row.getText() + (row.isChecked() ? " [x]" : " [ ]"));
        }
        return names;
    }

    @Test
    public void whitelistingListsStoreAppsAndTicksSetUninstallPrevention() {
        installApps();
        // shop2 is both uninstall-disabled and force-stop blacklisted, so its row starts ticked.
        policy.setApplicationUninstallationDisabled("com.example.shop2");
        policy.addPackagesToForceStopBlackList(Collections.singletonList("com.example.shop2"));

        AppsWhitelistingActivity screen = open("prevent_uninstall", AppsWhitelistingActivity.class);

        List<CheckedTextView> rows = Screens.rows(screen);
        assertEquals(Arrays.asList("Shop 1 [ ]", "Shop 2 [x]"), shown(rows));
        // Ticking Shop 1 disables its uninstallation.
        rows.get(0).performClick();
        assertFalse(policy.isApplicationUninstallationEnabled("com.example.shop1"));
        // Unticking Shop 2 enables uninstallation again and also takes it off the force-stop
        // blacklist.
        rows.get(1).performClick();
        assertTrue(policy.isApplicationUninstallationEnabled("com.example.shop2"));
        assertEquals(Collections.emptyList(), policy.getPackagesFromForceStopBlackList());
    }

    @Test
    public void forceStopScreenListsStoreAppsTicksSetPreventionAndTheSwitchAddsSystemApps() {
        installApps();
        policy.addPackagesToForceStopBlackList(Collections.singletonList("com.example.shop2"));

        PreventForcestopActivity screen = open("prevent_force_stop", PreventForcestopActivity.class);

        List<CheckedTextView> rows = Screens.rows(screen);
        assertEquals(Arrays.asList("Shop 1 [ ]", "Shop 2 [x]"), shown(rows));
        rows.get(0).performClick();
        rows.get(1).performClick();
        // Shop 1 was added and Shop 2 removed, so only shop1 remains.
        assertEquals(Arrays.asList("com.example.shop1"), policy.getPackagesFromForceStopBlackList());

        // The switch adds the system app unticked, and the ticks from the clicks above stay as
        // they were.
        screen.findViewById(R.id.swtShowSystemApps).performClick();
        assertEquals(Arrays.asList("Shop 1 [x]", "Shop 2 [ ]", "System [ ]"), shown(Screens.rows(screen)));
    }

    @Test
    public void withNoStoreAppsBothScreensSaySo() {
        // Only an app without a store installer is present, so neither screen has a row to show.
        install("com.example.sideloaded", "Sideloaded", null, false);

        assertEquals("No third-party apps", Screens.status(open("prevent_uninstall", AppsWhitelistingActivity.class)));
        assertEquals("No third-party apps", Screens.status(open("prevent_force_stop", PreventForcestopActivity.class)));
    }
}
