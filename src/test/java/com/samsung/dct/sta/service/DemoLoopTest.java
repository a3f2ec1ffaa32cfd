/*
 * Checks the demo loop on a freshly installed device: the tests put apps on top, flip
 * settings-screen switches, touch the input overlay and let time pass, then read back the device
 * policies, screen brightness, the demo reset alarm and the activities started. setUp gives every
 * test a new installed device. passTime advances the main looper, then runs what is due on
 * StaService's input thread, then calls Host.idle. touch dispatches an outside touch to the
 * zero-size overlay window and idles the same two places, so each step's effects are settled
 * before the next assertion.
 */
package com.samsung.dct.sta.service;

import android.app.Application;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.sta.analytics.AnalyticsConstants;
import com.samsung.dct.sta.input.InputHandlerThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo loop after install: keys and bars locked while the demo app is on top, and the user
 * session that a touch starts and that no input for the input timeout ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLoopTest {
    /**
     * Seven switch keys, in the same order as the seven parts of allowed()'s string, so that
     * setting all of them turns ALL_ALLOWED into NONE_ALLOWED.
     */
    private static final String[] SWITCHES = { "disallow_homekey_during_demo_loop",
            "disallow_recentappskey_during_demo_loop", "disallow_statusbar_during_demo_loop",
            "disallow_sfinder_during_demo_loop", "disallow_taskmanager_during_demo_loop",
            "disallow_mwtoolbar_during_demo_loop", "disallow_spen_during_demo_loop" };
    private static final String ALL_ALLOWED = "home true, recent true, status bar true, sfinder true,"
            + " task manager true, toolbar true, spen true";
    private static final String NONE_ALLOWED = "home false, recent false, status bar false, sfinder false,"
            + " task manager false, toolbar false, spen false";

    private Application app;

    @Before
    public void setUp() {
        app = DemoDevice.installed();
    }

    @Test
    public void switchesLockKeysAndBarsWhileTheDemoAppIsOnTop() {
        // With every switch off, the demo app on top locks nothing.
        DemoDevice.top(app, Content.DEMO_PACKAGE);
        assertEquals("switches off", ALL_ALLOWED, allowed());

        for (String key : SWITCHES) {
            DemoDevice.set(key, true);
        }
        // The switches lock only while the demo app is on top: another app releases them, and the
        // demo app locks them again.
        DemoDevice.top(app, Content.SHOP_PACKAGE);
        assertEquals(ALL_ALLOWED, allowed());
        DemoDevice.top(app, Content.DEMO_PACKAGE);
        assertEquals(NONE_ALLOWED, allowed());
        // The system UI on top keeps the state of the app beneath it: still locked over the demo
        // app, still allowed over the shop app.
        DemoDevice.top(app, "com.android.systemui");
        assertEquals("notification shade over the demo app", NONE_ALLOWED, allowed());
        DemoDevice.top(app, Content.SHOP_PACKAGE);
        assertEquals(ALL_ALLOWED, allowed());
        DemoDevice.top(app, "com.android.systemui");
        assertEquals("notification shade over another app", ALL_ALLOWED, allowed());
    }

    @Test
    public void touchStartsAUserSessionAndNoInputForTheTimeoutEndsIt() {
        DemoDevice.top(app, Content.DEMO_PACKAGE);
        // While the demo loops, brightness is 10 and the reset alarm is armed; a touch raises
        // brightness to 255 and cancels the alarm.
        assertEquals("power save while the demo loops", 10, brightness());
        assertNotNull(DemoDevice.demoResetAlarm(app));

        touch();
        assertEquals("power save off", 255, brightness());
        assertNull(DemoDevice.demoResetAlarm(app));

        DemoDevice.top(app, Content.SHOP_PACKAGE);
        shadowOf(inputLooper()).idle(); // the demo app's leaving starts the timeout before time goes on
        // Clears the started-activity queue, so the next check sees only what the timeout starts.
        DemoDevice.started(app);
        // After INPUT_TIMEOUT_DELAY with no input, the demo app is started exactly once, and power
        // save and the reset alarm return.
        passTime(AnalyticsConstants.INPUT_TIMEOUT_DELAY);
        assertEquals(Collections.singletonList(Content.DEMO_PACKAGE), DemoDevice.started(app));
        assertEquals("power save on", 10, brightness());
        assertNotNull(DemoDevice.demoResetAlarm(app));
    }

    @Test
    public void theSettingsScreensInputTimeoutOverridesTheContents() {
        // The first round uses the content's value, which this line expects to equal
        // INPUT_TIMEOUT_DELAY.
        assertEquals("content's input timeout", Content.CONFIG[3], String.valueOf(AnalyticsConstants.INPUT_TIMEOUT_DELAY));
        assertDemoBackAfter(Integer.parseInt(Content.CONFIG[3]));
        // The settings screen's text then replaces it: with 12000, nothing starts by 10000 ms and
        // the demo app starts by 13000 ms.
        DemoDevice.set("input_timeout", "12000");
        assertDemoBackAfter(12000);
    }

    /**
     * After a touch and another app on top within a second, the demo app comes back within a
     * second after ms, and not before.
     */
    private void assertDemoBackAfter(long ms) {
        DemoDevice.top(app, Content.DEMO_PACKAGE);
        touch();
        DemoDevice.top(app, Content.SHOP_PACKAGE);
        shadowOf(inputLooper()).idle(); // the demo app's leaving starts the timeout before time goes on
        DemoDevice.started(app);
        // The window is ms minus 2000 for "not yet" and a further 3000 ms for "started". This
        // allows for the 1 s idles in each top() call and the delays in polling.
        passTime(ms - 2000);
        assertEquals(Collections.emptyList(), DemoDevice.started(app));
        passTime(3000);
        assertEquals(Collections.singletonList(Content.DEMO_PACKAGE), DemoDevice.started(app));
    }

    /** Lets ms pass on the main and input threads. */
    private static void passTime(long ms) {
        // Only the main looper's clock is moved on; the input looper just runs what is already
        // due, after the main looper's timers have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(inputLooper()).idle();
        Host.idle();
    }

    /** A touch anywhere reaches the input thread's 0x0 overlay as an outside touch. */
    private void touch() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // If several windows have zero width and height, the last one found is used; if none has,
        // the assertion fails.
        View overlay = null;
        for (View v : wm.getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            if (lp.width == 0 && lp.height == 0) {
                overlay = v;
            }
        }
        assertNotNull("input overlay", overlay);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled after dispatch, because
        // MotionEvent.obtain draws it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 200, 300, 0);
        overlay.dispatchTouchEvent(e);
        e.recycle();
        // The input thread handles the touch first, then Host.idle settles what that posts.
        shadowOf(inputLooper()).idle();
        Host.idle();
    }

    /** StaService's input thread. */
    private static Looper inputLooper() {
        // Scans every live thread for StaService's InputHandlerThread; if none is running, the
        // test fails with an AssertionError.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof InputHandlerThread) {
                return ((InputHandlerThread) t).getLooper();
            }
        }
        throw new AssertionError("no input thread");
    }

    private int brightness() {
        // -1 stands for "not set", so a missing value cannot be mistaken for 10 or 255.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    private String allowed() {
        // Each switch is read from the device-policy object that enforces it. The search, toolbar
        // and S Pen parts are read as the enabled state of their packages.
        RestrictionPolicy rp = Host.edm.getRestrictionPolicy();
        KioskMode kiosk = Host.edm.getKioskMode();
        ApplicationPolicy ap = Host.edm.getApplicationPolicy();
        return "home " + rp.isHomeKeyEnabled()
                + ", recent " + kiosk.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH)
                + ", status bar " + rp.isStatusBarExpansionAllowed()
                + ", sfinder " + ap.getApplicationStateEnabled("com.samsung.android.app.galaxyfinder")
                + ", task manager " + kiosk.isTaskManagerAllowed()
                + ", toolbar " + ap.getApplicationStateEnabled("com.sec.android.app.FlashBarService")
                + ", spen " + ap.getApplicationStateEnabled("com.samsung.android.quickmemo");
    }
}
