/*
 * Covers demo reset on a freshly installed device. state() turns the media files, launcher rows,
 * kid profile, kids home mode, volume and screen timeout into one string. Comparing that string
 * before and after shopperUsesTheDevice and after a reset shows what the reset put back. reset()
 * fires a trigger (the alarm's PendingIntent or the settings screen's confirm dialog), then waits
 * for the worker threads it started. Each test calls install() first, which sets the app, resolver
 * and audio fields that the helpers use.
 */
package com.samsung.dct.sta.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.launcher.HSConstants;
import com.samsung.dct.sta.launcher.HSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Demo reset: StaService's backup after install, what a shopper changes, and the reset that puts
 * it back (alarm, settings screen), plus the rule that sets and cancels the reset timer.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoResetTest {
    private static final String SHOPPER_APP = "com.example.shopperinstalled";

    private Application app;
    private ContentResolver cr;
    private AudioManager audio;

    /**
     * Every test calls this first; the fields stay null until it runs.
     */
    private void install() {
        app = DemoDevice.installed();
        cr = app.getContentResolver();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void demoResetAlarmPutsBackTheBackupAndRestartsTheDemoApp() {
        install();
        // The snapshot is taken right after install, so it matches what StaService's backup should
        // hold.
        String backup = state();
        shopperUsesTheDevice();
        // This proves the shopper's changes appear in state(), so equality after the reset means
        // the reset restored them.
        assertNotEquals(backup, state());

        // Sends the scheduled alarm's PendingIntent directly, as if the alarm had gone off.
        reset(() -> DemoDevice.demoResetAlarm(app).operation.send());

        assertEquals(backup, state());
        // The reset removes the app the shopper installed, and only that app.
        assertEquals(Collections.singletonList(SHOPPER_APP), Host.edm.getApplicationPolicy().getUninstalledPackages());
        assertTrue(DemoDevice.started(app).contains(Content.DEMO_PACKAGE));
    }

    /** The settings screen asks first, then resets through ConfigSettings.DemoResetNow. */
    @Test
    public void demoResetNowOnTheSettingsScreenPutsBackTheBackupEvenWithDemoResetOff() {
        install();
        // With demo reset switched off, "reset now" still restores the backup.
        DemoDevice.set("enable_demo_reset", false);
        String backup = state();
        shopperUsesTheDevice();

        reset(() -> {
            Preference now = DemoDevice.setting("demo_reset_now");
            now.getOnPreferenceClickListener().onPreferenceClick(now);
            // The latest dialog must carry the confirm text; the reset runs only once its positive
            // button is clicked.
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.confirm_demo_reset_now), shadowOf(ask).getMessage());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });

        assertEquals(backup, state());
        assertEquals(Collections.singletonList(SHOPPER_APP), Host.edm.getApplicationPolicy().getUninstalledPackages());
        assertTrue(DemoDevice.started(app).contains(Content.DEMO_PACKAGE));
    }

    @Test
    public void demoResetAlarmRestoresNothingWithDemoResetOff() {
        install();
        DemoDevice.set("enable_demo_reset", false);
        shopperUsesTheDevice();
        String changed = state();

        reset(() -> DemoDevice.demoResetAlarm(app).operation.send());

        // With demo reset off, the alarm leaves the shopper's changes in place, uninstalls nothing
        // and does not start the demo app.
        assertEquals(changed, state());
        assertEquals(Collections.emptyList(), Host.edm.getApplicationPolicy().getUninstalledPackages());
        assertFalse(DemoDevice.started(app).contains(Content.DEMO_PACKAGE));
    }

    /** Set while the demo app is on top or the screen is off, cancelled otherwise (StaService's direction). */
    @Test
    public void demoResetTimerRule() {
        install();
        // No alarm exists until the demo app has been seen on top.
        assertNull(DemoDevice.demoResetAlarm(app));
        DemoDevice.top(app, Content.DEMO_PACKAGE);
        ShadowAlarmManager.ScheduledAlarm alarm = DemoDevice.demoResetAlarm(app);
        assertNotNull(alarm);
        // The delay is CONFIG[1] read as seconds and multiplied by 1000. The 1000 ms tolerance
        // covers the 1 s idle inside top().
        assertEquals(SystemClock.elapsedRealtime() + Integer.parseInt(Content.CONFIG[1]) * 1000L, alarm.triggerAtTime, 1000);

        // Another app on top cancels the alarm. The screen going off arms it again, and the screen
        // coming on cancels it.
        DemoDevice.top(app, SHOPPER_APP);
        assertNull(DemoDevice.demoResetAlarm(app));
        screen(Intent.ACTION_SCREEN_OFF);
        assertNotNull(DemoDevice.demoResetAlarm(app));
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(DemoDevice.demoResetAlarm(app));

        // With allow_screen_off on, the screen going off no longer arms the reset.
        DemoDevice.set("allow_screen_off", true);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(DemoDevice.demoResetAlarm(app));
    }

    /** A failed update leaves the demo loop as it was: the screen going off still arms the reset. */
    @Test
    public void aFailedUpdateLeavesTheDemoResetTimerWorking() {
        install();
        // Writes an update whose APK has been changed and waits for the install attempt; that
        // install is expected to fail.
        Content.writeObb(Content.updateFile(), Content.CARRIER_PASSWORD, "v2", Content.Tamper.CHANGED_APK);
        Content.waitForInstall(Content.open(app));
        DemoDevice.top(app, SHOPPER_APP);
        assertNull(DemoDevice.demoResetAlarm(app));
        screen(Intent.ACTION_SCREEN_OFF);
        assertNotNull(DemoDevice.demoResetAlarm(app));
    }

    /** A folder child's screen is its slot in the folder: a page reset takes its own folders' children only. */
    @Test
    public void resettingAHomePageTakesTheChildrenOfItsFoldersOnly() {
        install();
        // Adds folder 4 (itemType 2) on page 1 and Ball inside it at slot 0. Resetting page 0
        // removes Shop, the Tools folder and Tools' child Demo. Ball survives although its screen
        // is 0, because that number is its slot in a folder that sits on page 1.
        DemoDevice.home(app, 4, 2, -100, 1, 0, 0, "Games", null);
        DemoDevice.home(app, 5, 0, 4, 0, 0, 0, "Ball", Content.SHOP_PACKAGE);
        HSManager.getInstance(app).resetHomeScreen(0, false);
        Set<String> titles = new TreeSet<String>();
        try (Cursor c = cr.query(HSConstants.CONTENT_URI, new String[] { "title" }, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        assertEquals(new TreeSet<String>(Arrays.asList("Ball", "Games")), titles);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        Host.idle();
    }

    /**
     * A shopper deletes a demo video, edits a demo picture, takes a photo, installs an app, turns the
     * volume down, makes the screen stay on longer, moves a home-screen icon, renames the kid and
     * leaves the kids home on; the screen then goes off on the shopper's app.
     */
    private void shopperUsesTheDevice() {
        try {
            // MEDIA[0] must exist after install, because the delete is asserted to succeed.
            assertTrue(new File(StaPath.DEFAULT_DST_PATH, Content.MEDIA[0]).delete());
            Files.write(new File(StaPath.DEFAULT_DST_PATH, Content.MEDIA[1]).toPath(), "cropped".getBytes());
            File photo = new File(Host.STORAGE, "DCIM/Camera/IMG_0001.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), "photo".getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        DemoDevice.addApp(app, SHOPPER_APP, 10200);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        ContentValues moved = new ContentValues();
        moved.put("screen", 1);
        moved.put("cellX", 2);
        moved.put("cellY", 3);
        // Exactly one launcher row is titled Shop; it moves to page 1, cell 2,3.
        assertEquals(1, cr.update(HSConstants.CONTENT_URI, moved, "title=?", new String[] { "Shop" }));
        ContentValues kid = new ContentValues();
        kid.put("name", "Sam");
        kid.put("playtimer", 240);
        assertEquals(1, cr.update(Uri.parse(DemoDevice.KIDS + "user_info"), kid, null, null));
        Settings.System.putInt(cr, "kids_home_mode", 1);
        // The screen goes off with the shopper's app on top, which arms the reset alarm under the
        // timer rule.
        DemoDevice.top(app, SHOPPER_APP);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
    }

    /** Media files, home screen, kid profile, kids home, volume and screen timeout. */
    private String state() {
        StringBuilder sb = new StringBuilder();
        // The directories are walked in a fixed order, and files() sorts each listing, so equal
        // trees give equal strings.
        for (String dir : new String[] { "DCIM", "Pictures", "Movies", "Music", "RetailMedia" }) {
            files(new File(Host.STORAGE, dir), sb);
        }
        // The first pass maps each row id to its title, so the second pass can name a child's
        // folder.
        Map<Integer, String> titles = new HashMap<Integer, String>();
        Set<String> rows = new TreeSet<String>();
        try (Cursor c = cr.query(HSConstants.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                titles.put(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("title")));
            }
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                int container = c.getInt(c.getColumnIndex("container"));
                // A positive container is shown as its folder's title; others, such as -100, are
                // shown as the number. The TreeSet makes the output independent of query order.
                rows.add(c.getString(c.getColumnIndex("title")) + " in " + (container > 0 ? titles.get(container) : container)
                        + " at " + c.getInt(c.getColumnIndex("screen")) + "," + c.getInt(c.getColumnIndex("cellX"))
                        + "," + c.getInt(c.getColumnIndex("cellY")));
            }
        }
        sb.append(rows).append('\n');
        try (Cursor c = cr.query(Uri.parse(DemoDevice.KIDS + "user_info"), new String[] { "name", "playtimer" }, null, null, null)) {
            while (c.moveToNext()) {
                sb.append("kid ").append(c.getString(0)).append(' ').append(c.getInt(1)).append('\n');
            }
        }
        sb.append("volume ").append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append('\n');
        sb.append("kids home ").append(Settings.System.getInt(cr, "kids_home_mode", 0)).append('\n');
        sb.append("timeout ").append(Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1)).append('\n');
        return sb.toString();
    }

    private static void files(File f, StringBuilder sb) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                files(child, sb);
            }
        } else if (f.isFile()) {
            try {
                // Each file is written as its path relative to Host.STORAGE followed by its
                // content, so both renames and edits show up.
                sb.append(f.getPath().substring(Host.STORAGE.getPath().length())).append(' ')
                        .append(new String(Files.readAllBytes(f.toPath()))).append('\n');
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets a trigger throw checked exceptions, such as PendingIntent.CanceledException from
     * send().
     */
    interface Step {
        void run() throws Exception;
    }

    /** Triggers a demo reset and waits for the threads it starts. */
    private void reset(Step trigger) {
        try {
            // Threads alive before the trigger are ignored. New HandlerThreads are skipped because
            // their loopers do not end on their own, and daemon threads are skipped too. Each
            // remaining thread gets up to 20 s to finish.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            trigger.run();
            Host.idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && !(t instanceof HandlerThread) && !t.isDaemon()) {
                    t.join(20000);
                    assertFalse("reset still running", t.isAlive());
                }
            }
            // Runs what the finished reset threads posted before the test reads state.
            Host.idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
