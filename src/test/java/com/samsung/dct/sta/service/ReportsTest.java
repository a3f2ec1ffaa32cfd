/*
 * Runs the service under Robolectric against a local ReportServer and checks which compliance and
 * analytics reports reach it. Each test starts the server in setUp, stops it in tearDown, prepares
 * the app through Host.prepare and fixes the device id so that reports can be matched. Tests drive
 * the service only through fired alarms, connectivity broadcasts, top-app changes and touches on
 * its overlay, and then read what the server received. onlyReport requires exactly one request at
 * one path. fire and connectivity each end with Host.idle, so the work an event triggered has run
 * before anything is asserted.
 */
package com.samsung.dct.sta.service;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.sta.analytics.AnalyticsIntentService;
import com.samsung.dct.sta.compliance.ComplianceIntentService;
import com.samsung.dct.sta.input.InputHandlerThread;
import com.samsung.dct.sta.storage.RMSettings;

import host.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Compliance and analytics reports that StaService and EventListener send to the report server
 * (the loopback stand-in), with the address from RMSettings "server_ip_port" or the content's config.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Device id given to the shadow TelephonyManager in setUp; every report that is checked must
     * echo it as device_id.
     */
    private static final String DEVICE_ID = "356938035643809";
    private static final String DEMO = Content.DEMO_PACKAGE;
    private static final String SHOP = Content.SHOP_PACKAGE;

    /**
     * JUnit 4 creates a new test instance per test method, so each test gets its own server and
     * sees only its own requests.
     */
    private final ReportServer server = new ReportServer();
    /**
     * Base address the server listens on; tests write it into "server_ip_port" or the config only
     * when a report is expected to go out.
     */
    private String address;
    private Application app;

    @Before
    public void setUp() throws Exception {
        address = server.start();
        app = Host.prepare();
        // The device id is set on the app's own TelephonyManager, so it must come after
        // Host.prepare has created the app.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a server is never left running.
        server.stop();
    }

    @Test
    public void complianceAlarmAfterInstallSendsTheReportWithDeviceIdAndChannel() throws Exception {
        // Here the address is set directly in RMSettings rather than in the content config.
        RMSettings.getInstance(app).setSetting("server_ip_port", address);
        // Both packages get distinct uids; installed_apks must contain both of them.
        DemoDevice.addApp(app, DEMO, 10100);
        DemoDevice.addApp(app, SHOP, 10101);
        Content.build(app, Content.CARRIER_PASSWORD);
        Content.install(app, Content.CARRIER_PASSWORD);
        // The demo app is on top when the alarm fires, so the report must say demo_app_on_top is
        // true.
        DemoDevice.top(app, DEMO);

        // A single fired compliance alarm must give exactly one service run and one request.
        fire(Boot.alarm(app, Boot.COMPLIANCE));

        assertEquals(1, Boot.runStarted(app, ComplianceIntentService.class));
        JSONObject report = onlyReport("/compliance");
        assertEquals(DEVICE_ID, report.getString("device_id"));
        assertEquals(Content.CARRIER, report.getString("channel"));
        assertTrue(report.getBoolean("demo_app_on_top"));
        // Compared as sets because the order of installed_apks is not checked.
        assertEquals(new HashSet<Object>(Arrays.asList(DEMO, SHOP)), new HashSet<Object>(list(report.getJSONArray("installed_apks"))));
        // The report's time is also stored as its decimal string, e.g. a time of 1234 is stored as
        // "1234".
        assertEquals(String.valueOf(report.getLong("time")),
                RMSettings.getInstance(app).getSetting("last_compliance_report"));
    }

    @Test
    public void complianceRetriesThreeTimesWhileAnotherAppIsOnTopWithTheScreenOn() throws Exception {
        // The server address comes from the content config in this test, not from RMSettings.
        Boot.config(app, "", "demo_loop_package_name", DEMO, "server_ip_port", address);
        Boot.contentInstalled(app, DEMO);
        Boot.boot(app);
        DemoDevice.top(app, SHOP);
        PowerManager power = app.getSystemService(PowerManager.class);
        // Another app on top with the screen on is the case in which the compliance check is put
        // off.
        shadowOf(power).setIsInteractive(true);

        // Kept so the same alarm can be fired again once the screen is off.
        ShadowAlarmManager.ScheduledAlarm compliance = Boot.alarm(app, Boot.COMPLIANCE);
        fire(compliance);
        // Each of the three rounds must run no service and leave exactly one retry alarm, which is
        // then fired.
        for (int i = 1; i <= 3; i++) {
            assertEquals(0, Boot.runStarted(app, ComplianceIntentService.class));
            ShadowAlarmManager.ScheduledAlarm retry = Boot.alarm(app, Boot.COMPLIANCE_RETRY);
            assertNotNull("retry " + i, retry);
            fire(retry);
        }
        // After the third retry no fourth one is scheduled, and nothing has been sent.
        assertNull(Boot.alarm(app, Boot.COMPLIANCE_RETRY));
        assertEquals(0, Boot.runStarted(app, ComplianceIntentService.class));
        assertTrue(server.getRequests().isEmpty());

        // With the screen off, the same alarm now runs the service even though the shop app is
        // still on top, so demo_app_on_top is false.
        shadowOf(power).setIsInteractive(false);
        fire(compliance);
        assertEquals(1, Boot.runStarted(app, ComplianceIntentService.class));
        assertFalse(onlyReport("/compliance").getBoolean("demo_app_on_top"));
    }

    @Test
    public void userSessionThenConnectivitySendsTheAnalyticsReportWithThatSessionOnce() throws Exception {
        RMSettings settings = RMSettings.getInstance(app);
        settings.setSetting("server_ip_port", address);
        Boot.config(app, "", "demo_loop_package_name", DEMO);
        Boot.contentInstalled(app, DEMO);
        DemoDevice.top(app, DEMO);
        // The returned StaService instance is the one whose private fields are read by reflection
        // below.
        StaService service = Boot.boot(app);
        // Connectivity before any session has been recorded starts no analytics run.
        connectivity();
        assertEquals(0, Boot.runStarted(app, AnalyticsIntentService.class));

        // a shopper leaves the demo app, touches the screen twice and the demo app comes back
        DemoDevice.top(app, SHOP);
        // Takes the first view added to the window manager as the overlay that receives the
        // touches.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().get(0);
        // Two outside touches, which the report must count as input_count 2.
        touch(overlay);
        touch(overlay);
        // The touches are handled on the service's input thread, so it is drained before the demo
        // app comes back on top.
        drain(((InputHandlerThread) field(service, "mInputHandlerThread")).getHandler());
        DemoDevice.top(app, DEMO);
        // the session's stop message, which the service's 30 s timer sends, sent now
        ((Timer) field(service, "mTimer")).cancel();
        Handler analytics = (Handler) field(service, "mHandler");
        analytics.sendEmptyMessage(2);
        // The session is only complete once the analytics handler has processed the stop message.
        drain(analytics);

        // without a server address the session is kept
        settings.removeSetting("server_ip_port");
        // The analytics service runs, but with no address the server gets no request.
        connectivity();
        assertEquals(1, Boot.runStarted(app, AnalyticsIntentService.class));
        assertTrue(server.getRequests().isEmpty());

        settings.setSetting("server_ip_port", address);
        connectivity();
        assertEquals(1, Boot.runStarted(app, AnalyticsIntentService.class));
        // Exactly one request: the kept session is sent once the address is back.
        JSONObject report = onlyReport("/analytics");
        assertEquals(DEVICE_ID, report.getString("device_id"));
        JSONArray sessions = report.getJSONArray("sessions");
        assertEquals(1, sessions.length());
        assertEquals(2, sessions.getJSONObject(0).getInt("input_count"));
        // A session must not end before it started.
        assertTrue(sessions.getJSONObject(0).getLong("start_time") <= sessions.getJSONObject(0).getLong("end_time"));

        // what was sent is not sent again
        connectivity();
        assertEquals(1, Boot.runStarted(app, AnalyticsIntentService.class));
        // Still the one request from before.
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void withoutServerAddressBootSessionAndConnectivityRunAndNothingIsSent() throws Exception {
        // No server address is set in settings or in the config in this test.
        Boot.config(app, "", "demo_loop_package_name", DEMO);
        Boot.contentInstalled(app, DEMO);
        DemoDevice.top(app, DEMO);
        Boot.boot(app);

        DemoDevice.top(app, SHOP);
        DemoDevice.top(app, DEMO);
        connectivity();

        // Without an address no compliance alarm is scheduled at all.
        assertNull(Boot.alarm(app, Boot.COMPLIANCE));
        assertEquals(0, Boot.runStarted(app, AnalyticsIntentService.class));
        assertTrue(server.getRequests().isEmpty());
    }

    /** The alarm goes off; a one-shot alarm is then no longer scheduled. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Cancelling before sending means an alarm that the receiver schedules again under an
        // equal PendingIntent is not removed.
        if (alarm.interval == 0) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        // The PendingIntent is sent by hand; Host.idle then runs the work it posted.
        alarm.operation.send();
        Host.idle();
    }

    private void connectivity() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
    }

    private JSONObject onlyReport(String path) throws Exception {
        List<ReportServer.Request> requests = server.getRequests();
        // The request list is the failure message, so a wrong count shows what did arrive.
        assertEquals(requests.toString(), 1, requests.size());
        assertEquals(path, requests.get(0).path);
        return new JSONObject(requests.get(0).body);
    }

    /**
     * Copies the elements into a fixed-size List, because JSONArray is not a Collection and cannot
     * go into a HashSet directly.
     */
    private static List<Object> list(JSONArray array) throws Exception {
        Object[] items = new Object[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.get(i);
        }
        return Arrays.asList(items);
    }

    private static void touch(View view) {
        // The event is dispatched straight to the view, with down and event time 0, coordinates
        // (0, 0) and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    /** Waits until the handler's thread has handled what was sent to it before. */
    private static void drain(Handler handler) throws Exception {
        // The handler's queue runs in order, so the latch is only counted down once everything
        // posted before it has been handled.
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        // The 20 second bound turns a stuck thread into a failed test rather than a hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's runtime class are found, not inherited ones; an
        // unknown name throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
