/*
 * Checks the password screen in front of the store menu for a carrier device. setUp writes the
 * content payload for the carrier password and sets the channel before the application's onCreate
 * runs. By default the carrier password returns ret true, a wrong one only shows a toast, and
 * cancel returns false. With the master auth type only the developer password is accepted. Every
 * result has RESULT_OK; only the "ret" extra tells success from cancel.
 */
package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.storage.RMSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the password check in front of the store menu, for a device of the carrier. */
@RunWith(RobolectricTestRunner.class)
public class CheckPwActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
        // Payload and channel are written first so that the application's onCreate already finds
        // them.
        Content.writePayload(Content.CARRIER_PASSWORD);
        RMSettings.getInstance(app).setSetting("channel", Content.CARRIER);
        app.onCreate();
    }

    @Test
    public void theCarrierPasswordReturnsTrueAWrongOneOnlyAToast() {
        // Without the auth type extra the default check is used.
        CheckPwActivity screen = open(null);
        enter(screen, "not-the-password");
        // A wrong password shows a toast and sets no result, so the screen can be tried again.
        assertEquals("Invalid Password. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());

        enter(screen, Content.CARRIER_PASSWORD);
        assertResult(screen, true);
    }

    @Test
    public void cancelReturnsFalse() {
        CheckPwActivity screen = open(null);
        screen.findViewById(R.id.passwordCancel).performClick();
        assertResult(screen, false);
    }

    @Test
    public void masterAuthenticationTakesOnlyTheDeveloperPassword() {
        // The carrier password is rejected under master authentication, with no result set.
        CheckPwActivity screen = open(CheckPwActivity.AUTH_TYPE_MASTER);
        enter(screen, Content.CARRIER_PASSWORD);
        assertNull(shadowOf(screen).getResultIntent());

        enter(screen, Content.DEVELOPER_PASSWORD);
        assertResult(screen, true);
    }

    private static CheckPwActivity open(String authType) {
        Intent intent = new Intent();
        // A null auth type leaves the extra out entirely.
        if (authType != null) {
            intent.putExtra(CheckPwActivity.KEY_AUTH_TYPE, authType);
        }
        return Robolectric.buildActivity(CheckPwActivity.class, intent).setup().get();
    }

    private static void enter(CheckPwActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
        screen.findViewById(R.id.passwordOk).performClick();
    }

    private static void assertResult(CheckPwActivity screen, boolean ret) {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default is the opposite of the expected value, so a missing extra fails, e.g.
        // expecting true with the default false.
        assertEquals(ret, shadow.getResultIntent().getBooleanExtra("ret", !ret));
    }
}
