package com.samsung.dct.sta.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.sta.launcher.HSConstants;
import com.samsung.dct.sta.ui.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A shop device with the demo content installed through the program, for the demo loop and demo
 * reset runs: the launcher and kids mode hold their rows, and the package manager knows the
 * content's apps (the SDK stand-in installs without telling it; on a device it knows them before
 * StaService's backup).
 */
public final class DemoDevice {
    public static final String KIDS = "content://com.sec.kidsplat.parentalcontrol.provider/";
    public static final int SHOP_UID = 10101;

    private DemoDevice() {
    }

    public static Application installed() {
        Application app = Host.prepare();
        home(app, 1, 0, -100, 0, 0, 0, "Shop", Content.SHOP_PACKAGE);
        home(app, 2, 2, -100, 0, 1, 0, "Tools", null);
        home(app, 3, 0, 2, 0, 0, 0, "Demo", Content.DEMO_PACKAGE);
        insert(app, KIDS + "user_info", "_id", 1, "name", "Kid", "photo", "", "birthdate", "2010-01-01",
                "playtimer", 30, "playtimer_weekend", 60, "back_button", 0, "storage_location", 0,
                "parallax_effect", 0, "device_owner_name", "Shop", "device_owner_birthday", "",
                "character_birthday", "1", "user_creation_time", "1", "profile_bg_color", "#7b5c46");
        insert(app, KIDS + "setup_wizzard", "_id", 0, "device_provision", 1, "curr_active_profile_id", 1);
        insert(app, KIDS + "character", "_id", 1, "kid_id", 1, "torso_property", "", "shoes_property", "",
                "hat_property", "", "color_property", "red");
        insert(app, KIDS + "tutorial", "_id", 1, "kid_id", 1, "is_enable_tutorial", 1);
        addApp(app, Content.DEMO_PACKAGE, 10100);
        addApp(app, Content.SHOP_PACKAGE, SHOP_UID);
        Content.build(app, Content.CARRIER_PASSWORD);
        Content.install(app, Content.CARRIER_PASSWORD);
        started(app);
        return app;
    }

    /** A launcher favourites row; intent launches pkg when not null. */
    static void home(Context ctx, int id, int itemType, int container, int screen, int cellX, int cellY,
            String title, String pkg) {
        insert(ctx, HSConstants.CONTENT_URI.toString(), "_id", id, "itemType", itemType, "container", container,
                "screen", screen, "cellX", cellX, "cellY", cellY, "spanX", 1, "spanY", 1, "title", title,
                "intent", pkg == null ? null : new Intent().setComponent(new ComponentName(pkg, pkg + ".Main")).toUri(0),
                "appWidgetId", -1, "iconType", "0", "iconPackage", "", "iconResource", "", "iconMovieUri", "",
                "icon", new byte[0]);
    }

    private static void insert(Context ctx, String uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v == null) {
                values.putNull((String) pairs[i]);
            } else if (v instanceof Integer) {
                values.put((String) pairs[i], (Integer) v);
            } else if (v instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) v);
            } else {
                values.put((String) pairs[i], (String) v);
            }
        }
        ctx.getContentResolver().insert(Uri.parse(uri), values);
    }

    /** An installed app with a launcher activity pkg/.Main. */
    public static void addApp(Context ctx, String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Puts pkg's activity on top and lets the top-task poll see it. */
    public static void top(Context ctx, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The scheduled demo reset alarm, or null. */
    public static ShadowAlarmManager.ScheduledAlarm demoResetAlarm(Context ctx) {
        return Boot.alarm(ctx, StaService.ACTION_DEMO_RESET_ALARM);
    }

    /** The settings screen's entry for key, as the shop staff finds it. */
    public static Preference setting(String key) {
        return Robolectric.buildActivity(SettingActivity.class).setup().get().findPreference(key);
    }

    /** Flips a switch, or enters a field's text, on the settings screen. */
    public static void set(String key, Object value) {
        Preference pref = setting(key);
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    /** The packages of the activities started since the last call. */
    public static List<String> started(Application app) {
        List<String> pkgs = new ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            pkgs.add(i.getComponent() != null ? i.getComponent().getPackageName() : i.getPackage());
        }
        return pkgs;
    }
}
