/*
 * Shows a preference screen with a debug-mode switch and two entries that open other screens. This
 * activity is both the change listener and the click listener for all three. Toggling the switch
 * writes straight to the app settings. The value read at creation is kept, so if the setting
 * changed, Back sends the whole task to the back instead of finishing this screen. Clicking the
 * settings entry or the device-info entry launches that activity, and device info is asked for its
 * advanced view.
 */
package com.samsung.dct.sta.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.LibraryApp;

/**
 * Developer settings: debug mode, device info, and settings.  
 */
public class DeveloperSettingsActivity extends RMPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private static final String LOG_TAG = DeveloperSettingsActivity.class.getSimpleName();

	/**
	 * These keys must match the keys in the developer_settings XML, because setPreference and both
	 * listeners find entries by them.
	 */
	private static final String KEY_DEBUG_MODE = "debug_mode";
	private static final String KEY_SETTINGS = "settings";
	private static final String KEY_DEVICEINFO = "device_info";

	SwitchPreference debugMode;
	Preference settings;
	Preference deviceInfo;
	private boolean initialDebugMode;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.developer_settings);

		// Snapshot of the debug flag at creation; onBackPressed compares the live value against
		// it.
		initialDebugMode = LibraryApp.getSettings().debugMode();
		debugMode = (SwitchPreference) setPreference(KEY_DEBUG_MODE);
		if (debugMode != null) {
			// Puts the stored setting on the switch when the screen opens.
			debugMode.setChecked(initialDebugMode);
		}
		settings = setPreference(KEY_SETTINGS);
		deviceInfo = setPreference(KEY_DEVICEINFO);
	}

	@Override
	public void onBackPressed() {
		// If debug mode was toggled during this visit (for example false at creation and true
		// now), Back calls moveTaskToBack(true) rather than popping this activity.
		if (initialDebugMode != LibraryApp.getSettings().debugMode()) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Looks up a preference by key and registers this activity for its click and change events. It
	 * returns null, and registers nothing, when the XML has no entry with that key.
	 */
	private Preference setPreference(final String keyId) {
		final Preference pref = findPreference(keyId);
		if (pref != null) {
			pref.setOnPreferenceChangeListener(this);
			pref.setOnPreferenceClickListener(this);
		}
		return pref;
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Stays false for any key not matched below, including the debug switch, so the default
		// click handling still runs for them.
		Boolean ret = false;
		if (preference != null) {
			Intent activeIntent = null;

			if (KEY_SETTINGS.equals(preference.getKey())) {
				activeIntent = new Intent(this, SettingActivity.class);
				ret = true;
			} else if (KEY_DEVICEINFO.equals(preference.getKey())) {
				activeIntent = new Intent(this, DeviceInfoActivity.class);
				// Asks DeviceInfoActivity to add its advanced block.
				activeIntent.putExtra(DeviceInfoActivity.START_PARAM_ADVANCED, true);
				ret = true;
			}

			if (activeIntent != null) {
				startActivity(activeIntent);
			}
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final boolean enable = (Boolean) newValue;
		// Returning true accepts the new value so the switch keeps it; a change on any other key
		// returns false and is rejected.
		Boolean ret = false;
		if (preference != null) {
			if (KEY_DEBUG_MODE.equals(preference.getKey())) {
				LibraryApp.getSettings().setDebugMode(enable);
				ret = true;
			}
		}
		return ret;
	}
}
