/*
 * Checks how AdminActivity reacts to the app's signing signature, compared with that of the
 * "android" package. With matching signatures it requests ACTION_ADD_DEVICE_ADMIN for
 * EnterpriseDeviceAdminReceiver, unless Preference already records admin, and it finishes in both
 * cases. With a different signature it shows the mismatch dialog, deactivates the admin, clears
 * the Preference flag and stays open.
 */
package com.samsung.dct.sta.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.samsung.dct.host.Host;
import com.samsung.dct.receivers.EnterpriseDeviceAdminReceiver;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device-admin activation, which the launcher screen opens while the app is not admin. */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    /**
     * The two signatures only need to differ from each other.
     */
    private static final Signature PLATFORM = new Signature("0a0b0c0d");
    private static final Signature OTHER = new Signature("01020304");

    private Application app;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = Host.prepare();
        admin = new ComponentName(app, EnterpriseDeviceAdminReceiver.class);
        // Installs the "android" package signed with PLATFORM, the signature the app's own is
        // compared with.
        PackageInfo android = new PackageInfo();
        android.packageName = "android";
        android.signatures = new Signature[] {PLATFORM};
        shadowOf(app.getPackageManager()).installPackage(android);
    }

    private AdminActivity openSignedWith(Signature signature) {
        // The app's own signature is replaced before the activity is built, so each open can use a
        // different one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {signature};
        AdminActivity screen = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // Runs work the activity posted, such as showing the dialog.
        Host.idle();
        return screen;
    }

    @Test
    public void platformSignedAppAsksForActivationOnlyWhenNotYetAdmin() {
        AdminActivity screen = openSignedWith(PLATFORM);

        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(screen.isFinishing());

        // Once Preference records admin, reopening sends no request but still finishes.
        Preference.getInstance(app).setAdmin(true);
        screen = openSignedWith(PLATFORM);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherSignatureShowsTheMismatchDialogAndRemovesTheAdmin() throws Exception {
        // Admin active and flag set, so the test can see both cleared by the mismatch.
        Host.edm.setActiveAdmin(admin, false);
        Preference.getInstance(app).setAdmin(true);

        AdminActivity screen = openSignedWith(OTHER);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.signature_mismatch_msg), shadowOf(dialog).getMessage());
        assertFalse(Host.edm.isAdminActive(admin));
        assertFalse(Preference.getInstance(app).isAdmin());
        assertFalse(screen.isFinishing());
    }
}
