/*
 * Builds its preference screen in code, with one non-persistent entry per enabled annotated
 * ConfigSettings method and then a fixed general category. An accepted change to an annotated
 * entry is written into RMSettings and read back through its getter, so the screen shows what
 * ConfigSettings now returns. General text entries go through storeSetting, which converts the
 * interval and resets the compliance alarm. mMethods links each key back to its getter for both
 * listeners.
 */
package com.samsung.dct.sta.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.config.ConfigAnnotations;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.service.IStaService;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.utils.StaUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retail settings built from the @ConfigAnnotations of ConfigSettings (stored as RMSettings
 * overrides), plus the report server, compliance interval, location timeout and report dump
 * settings.
 */
public class SettingActivity extends RMPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Keys of the general category; the first three are also the RMSettings keys that storeSetting
	 * writes.
	 */
	private static final String KEY_SERVER_IP_PORT = "server_ip_port";
	private static final String KEY_COMPLIANCE_INTERVAL = "compliance_interval";
	private static final String KEY_LOCATION_TIMEOUT = "location_timeout";
	private static final String KEY_REPORT_PATH = "report_path";
	private static final String KEY_ENCODED = "encoded";

	/**
	 * The compliance interval is entered in minutes and stored in milliseconds, as StaService reads it.
	 */
	private static final int MINUTE_MS = 60 * 1000;

	/**
	 * Gives the current effective values by reflection in invoke, read again after every accepted
	 * change.
	 */
	private ConfigSettings mConfig;
	private RMSettings mSettings;
	/** Annotated ConfigSettings method of each retail setting, by key. */
	private final Map<String, Method> mMethods = new HashMap<String, Method>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = ConfigSettings.instance(this);
		mSettings = RMSettings.getInstance(this);

		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);
		addRetailSettings(screen);
		addReportSettings(screen);
	}

	/**
	 * The enabled annotated methods in their order, each under the category it names.
	 */
	private void addRetailSettings(final PreferenceScreen screen) {
		final List<Method> methods = new ArrayList<Method>();
		// getMethods lists only public methods, inherited ones included; those without the
		// annotation, or with enabled false, are left out.
		for (Method method : ConfigSettings.class.getMethods()) {
			final ConfigAnnotations ann = method.getAnnotation(ConfigAnnotations.class);
			if (ann != null && ann.enabled()) {
				methods.add(method);
			}
		}
		// Ascending by order, so orders 3, 1, 2 become 1, 2, 3; the sort is stable, so equal
		// orders keep the sequence getMethods gave.
		Collections.sort(methods, new Comparator<Method>() {
			@Override
			public int compare(final Method lhs, final Method rhs) {
				return lhs.getAnnotation(ConfigAnnotations.class).order()
						- rhs.getAnnotation(ConfigAnnotations.class).order();
			}
		});

		// Each category is created at the first method naming it, so categories appear in the
		// order of their lowest-ordered method, and later methods join it.
		final Map<String, PreferenceCategory> categories = new HashMap<String, PreferenceCategory>();
		for (Method method : methods) {
			final ConfigAnnotations ann = method.getAnnotation(ConfigAnnotations.class);
			PreferenceCategory category = categories.get(ann.category());
			if (category == null) {
				category = new PreferenceCategory(this);
				category.setTitle(StaUtils.getStringResource(ann.category()));
				screen.addPreference(category);
				categories.put(ann.category(), category);
			}

			// The return type picks the widget: a switch for boolean, an action row for void, free
			// text for String, and otherwise a numeric field checked against the annotation's min
			// and max.
			final Class<?> type = method.getReturnType();
			final Preference pref;
			if (type == boolean.class || type == Boolean.class) {
				pref = new SwitchPreference(this);
			} else if (type == void.class) {
				// An action such as demo_reset_now: asks first, then calls the method.
				pref = new Preference(this);
				pref.setOnPreferenceClickListener(this);
			} else {
				pref = new EditTextPreference(this);
				if (type != String.class) {
					((EditTextPreference) pref).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
			// Registered here because onPreferenceChange and onPreferenceClick look the method up
			// by key.
			mMethods.put(ann.key(), method);
			// Non-persistent, so the value lives only in RMSettings; the title is the string
			// resource named like the key.
			addPreference(category, pref, ann.key(), StaUtils.getStringResource(ann.key()), false);
			// Action rows have no value to show, and calling their method here would run the
			// action.
			if (type != void.class) {
				showValue(pref, method);
			}
		}
	}

	private void addReportSettings(final PreferenceScreen screen) {
		final PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(R.string.pref_category_general);
		screen.addPreference(category);

		addStoredSetting(category, KEY_SERVER_IP_PORT, R.string.server_ip_port_title, InputType.TYPE_CLASS_TEXT);
		addStoredSetting(category, KEY_COMPLIANCE_INTERVAL, R.string.compilance_interval_title, InputType.TYPE_CLASS_NUMBER);
		addStoredSetting(category, KEY_LOCATION_TIMEOUT, R.string.location_timeout_title, InputType.TYPE_CLASS_NUMBER);

		// These two live in the default SharedPreferences, which the preferences write themselves.
		final EditTextPreference path = new EditTextPreference(this);
		// Persistent, so the preference saves its own text; the summary starts from the stored
		// path read through FileUtils.
		addPreference(category, path, KEY_REPORT_PATH, getString(R.string.dump_report_title), true);
		path.setSummary(FileUtils.getStringFromPrefs(this, KEY_REPORT_PATH));
		addPreference(category, new SwitchPreference(this), KEY_ENCODED, getString(R.string.dump_type), true);
	}

	/**
	 * An RMSettings value with no ConfigSettings getter; shows the stored value.
	 */
	private void addStoredSetting(final PreferenceGroup group, final String key, final int titleId, final int inputType) {
		final EditTextPreference pref = new EditTextPreference(this);
		pref.getEditText().setInputType(inputType);
		addPreference(group, pref, key, getString(titleId), false);

		// The interval is stored in milliseconds and shown in whole minutes: 1,800,000 shows as
		// 30, and 90,000 as 1, because integer division drops the rest.
		String value = mSettings.getSetting(key);
		if (value != null && KEY_COMPLIANCE_INTERVAL.equals(key)) {
			value = String.valueOf(mSettings.getSettingAsInteger(key) / MINUTE_MS);
		}
		showText(pref, value);
	}

	private void addPreference(final PreferenceGroup group, final Preference pref, final String key,
			final String title, final boolean persistent) {
		pref.setKey(key);
		pref.setTitle(title);
		pref.setPersistent(persistent);
		pref.setOnPreferenceChangeListener(this);
		group.addPreference(pref);
	}

	private Object invoke(final Method method) {
		try {
			// Each getter is called on mConfig with no arguments; any failure, including one the
			// method throws, is logged and gives null.
			return method.invoke(mConfig);
		} catch (final Exception e) {
			Log.e(LOG_TAG, "Cannot call " + method.getName(), e);
			return null;
		}
	}

	/**
	 * Shows what ConfigSettings returns: the stored override, or else the XML config value.
	 */
	private void showValue(final Preference pref, final Method method) {
		final Object value = invoke(method);
		if (pref instanceof SwitchPreference) {
			((SwitchPreference) pref).setChecked(Boolean.TRUE.equals(value));
		} else {
			showText((EditTextPreference) pref, value == null ? null : String.valueOf(value));
		}
	}

	private void showText(final EditTextPreference pref, final String text) {
		pref.setText(text);
		pref.setSummary(text);
	}

	/**
	 * The number in text if it lies within min..max; otherwise null, after a Toast saying why.
	 */
	private Integer parseNumber(final String text, final int min, final int max) {
		try {
			// Text that is not a decimal int, including one beyond the int range, gets the
			// save-failed Toast rather than a range message.
			final int value = Integer.parseInt(text);
			if (value < min) {
				showToast(getString(R.string.minimum_duration, min));
			} else if (value > max) {
				showToast(getString(R.string.maximum_duration, max));
			} else {
				return value;
			}
		} catch (final NumberFormatException e) {
			showToast(getString(R.string.setting_save_failed));
		}
		return null;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final String key = preference.getKey();
		final Method method = mMethods.get(key);
		boolean ret = true;
		if (method != null) {
			// Returning false makes the preference drop the new value, so a rejected number leaves
			// the old text in place.
			ret = storeRetailSetting(key, method, newValue);
			if (ret) {
				// Reading back through the getter shows the effective value, so clearing a field
				// shows the XML fallback rather than an empty field.
				showValue(preference, method);
			}
		} else if (KEY_REPORT_PATH.equals(key)) {
			preference.setSummary((String) newValue);
		} else if (!KEY_ENCODED.equals(key)) {
			// Only server_ip_port, compliance_interval and location_timeout reach here; the text
			// is trimmed before it is checked and stored.
			ret = storeSetting(key, ((String) newValue).trim());
			if (ret) {
				preference.setSummary(((String) newValue).trim());
			}
		}
		return ret;
	}

	/**
	 * An empty field removes the override, so ConfigSettings falls back to the XML config.
	 */
	private boolean storeRetailSetting(final String key, final Method method, final Object newValue) {
		if (newValue instanceof Boolean) {
			mSettings.setSetting(key, ((Boolean) newValue).booleanValue());
			return true;
		}
		final String text = ((String) newValue).trim();
		if (text.length() == 0) {
			mSettings.removeSetting(key);
		} else if (method.getReturnType() == String.class) {
			mSettings.setSetting(key, text);
		} else {
			final ConfigAnnotations ann = method.getAnnotation(ConfigAnnotations.class);
			// Min and max come from this method's annotation, so each numeric setting keeps its
			// own range.
			final Integer value = parseNumber(text, ann.min(), ann.max());
			if (value == null) {
				return false;
			}
			mSettings.setSetting(key, String.valueOf(value));
		}
		return true;
	}

	/**
	 * Stores server_ip_port, compliance_interval or location_timeout (empty removes it); a change
	 * of the first two resets the compliance alarm.
	 */
	private boolean storeSetting(final String key, final String text) {
		String value = text;
		// The server address is stored unchecked; the other two must parse as numbers, and empty
		// text skips parsing and removes the key below.
		if (text.length() > 0 && !KEY_SERVER_IP_PORT.equals(key)) {
			final boolean interval = KEY_COMPLIANCE_INTERVAL.equals(key);
			// The interval must be at least 1 and at most Integer.MAX_VALUE / 60000 = 35791
			// minutes, so 35791 * MINUTE_MS = 2,147,460,000 still fits in an int; the location
			// timeout accepts 0 up to Integer.MAX_VALUE.
			final Integer number = parseNumber(text, interval ? 1 : 0,
					interval ? Integer.MAX_VALUE / MINUTE_MS : Integer.MAX_VALUE);
			if (number == null) {
				return false;
			}
			// For example, 30 minutes is stored as "1800000"; the location timeout is stored as
			// the number given.
			value = String.valueOf(interval ? number * MINUTE_MS : number);
		}

		if (value.length() == 0) {
			mSettings.removeSetting(key);
		} else {
			mSettings.setSetting(key, value);
		}
		// Storing or removing server_ip_port or compliance_interval resets the alarm;
		// location_timeout never does.
		if (!KEY_LOCATION_TIMEOUT.equals(key)) {
			resetComplianceAlarm();
		}
		return true;
	}

	/**
	 * Binds to StaService just long enough to call resetComplianceAlram.
	 */
	private void resetComplianceAlarm() {
		// The application context owns the binding, so it can still complete and unbind after this
		// activity is gone.
		final Context appContext = getApplicationContext();
		appContext.bindService(new Intent(appContext, StaService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				final IStaService sta = IStaService.Stub.asInterface(service);
				try {
					sta.resetComplianceAlram();
				} catch (final RemoteException e) {
					Log.e(LOG_TAG, "resetComplianceAlram failure", e);
				}
				// Unbinding inside the callback, right after the single call, makes this a
				// one-shot binding; this refers to the connection itself.
				appContext.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Only action rows have this listener, so the key always maps to a void method.
		final Method method = mMethods.get(preference.getKey());
		// The message is the string resource named "confirm_" plus the key; Cancel just closes the
		// dialog, and only OK runs the method.
		createDialog()
				.setMessage(StaUtils.getStringResource("confirm_" + preference.getKey()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						invoke(method);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		return true;
	}
}
