/*
 * Static helpers that drive the settings and info screens under Robolectric the way a user would,
 * and read back what the screens show. tap finds an entry's list position by comparing the
 * preference object itself. type builds on tap to fill and confirm a field's dialog. next checks
 * and starts the activity a screen launched. Each helper that acts on a screen is followed by
 * Host.idle().
 */
package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on these screens: tap entries, type into fields, tick rows. */
final class Screens {

    /**
     * The class has only static helpers and is never instantiated.
     */
    private Screens() {
    }

    /** The device is on Wi-Fi; its network names its type, as a device's does. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available true and state.
        // This gives a connected network of TYPE_WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so that getTypeName() reads WIFI.
        // DeviceInfoActivityTest expects its connection row to start with "Active Network: WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Taps the entry with that key in the screen's list. */
    static void tap(PreferenceActivity screen, String key) {
        Host.idle();
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by identity against the Preference the screen finds for the key.
            // Position i also counts any category rows above the entry, and a key with no list
            // entry falls through to fail.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                Host.idle();
                return;
            }
        }
        fail("no entry " + key);
    }

    /** Taps a field entry, types the text and presses OK. */
    static void type(PreferenceActivity screen, String key, String text) {
        tap(screen, key);
        // Tapping an EditTextPreference opens its dialog, which is built as an AlertDialog.
        // Pressing the positive button goes through the preference's normal change path, so a
        // listener can still refuse the value, as SettingActivityTest shows.
        EditTextPreference field = (EditTextPreference) screen.findPreference(key);
        field.getEditText().setText(text);
        ((AlertDialog) field.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Starts the activity that the screen started last, as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes an intent off Robolectric's queue of started activities. A
        // second call sees the intent after this one, or null once the queue is empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent());
        }
        // The activity is built with the started intent, so any extras it carries, such as an
        // advanced-mode flag, reach the new screen.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** The ticked rows of a CheckedTextActivity screen, as shown. */
    static List<CheckedTextView> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lst_Items);
        List<CheckedTextView> rows = new ArrayList<CheckedTextView>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView(i, null, list) inflates a fresh view for each position, whatever is on
            // screen. The first CheckedTextView found inside it is kept, which is null if there is
            // none.
            rows.add(find(list.getAdapter().getView(i, null, list), CheckedTextView.class));
        }
        return rows;
    }

    /** The rows of the device info screen, title to text, in order. */
    static Map<String, String> info(DeviceInfoActivity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lst_Items)).getAdapter();
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CustomList.CustomItem item = (CustomList.CustomItem) adapter.getItem(i);
            // A repeated title overwrites the earlier text but keeps the first position in the
            // map, so the map can have fewer entries than the adapter.
            rows.put(item.mTitle, item.mText);
        }
        return rows;
    }

    static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Searches depth-first: the view itself, then each child in order. It returns the first
     * instance of cls, or null.
     */
    private static <V> V find(android.view.View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
