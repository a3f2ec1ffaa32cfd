/*
 * Builds one shared snapshot of retail-mode settings from a configuration XML string that StaUtils
 * supplies, parsed by the Simple XML Persister into a RetailModeConfiguration. The constructor
 * reads every setting once through a PropertyReader and stores it in a final field. The reader is
 * backed by the parsed configs map, or, when there was no data, parsing failed or the map is null,
 * by a reader that returns each default. instance() creates the snapshot lazily through
 * loadConfig, which replaces it on every call, so callers must reload to see changed XML.
 * Construction also writes the input timeout into AnalyticsConstants and may switch Wi-Fi handling
 * on through EventHandler. The list accessors forward to the parsed configuration and return null
 * when it is absent.
 */
package com.samsung.dct.sta.config;

import android.content.Context;

import com.samsung.dct.sta.analytics.AnalyticsConstants;
import com.samsung.dct.sta.event.EventHandler;
import com.samsung.dct.sta.model.config.CarrierSepcific;
import com.samsung.dct.sta.model.config.ChannelConfig;
import com.samsung.dct.sta.model.config.RetailModeConfiguration;
import com.samsung.dct.sta.model.config.StoreDefineAccount;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.StaUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds the parsed configuration plus the settings derived from it; settings are fixed per
 * instance, so a new instance from loadConfig is needed to pick up changes.
 */
public class Config {

	/**
	 * Log tag used only for the FORCE_5GHZ_WIFI debug line.
	 */
	private static final String TAG = "config";

	/**
	 * Log tag for the XML parse failure.
	 */
	private static final String LOG_TAG = "RetailMode.ConfigLoader";

	private static final String DEFAULT_HOMEPAGE = "www.samsung.com";

	/**
	 * Default for screen_timeout; the constructor turns it into a string so it goes through the
	 * same parse as a configured value.
	 */
	private static int DEFAULT_SCREEN_TIMEOUT_VALUE = 60;

	/**
	 * Default for demo_reset_interval, converted to text and parsed like a configured value.
	 */
	private static int DEFAULT_DEMO_RESET_INTERVAL = 120;

	/**
	 * Shared instance; loadConfig overwrites it under the class lock and instance() reads it.
	 */
	private static Config instance = null;

	/**
	 * Set from loadConfig to the application context, not the caller's, and used for the config
	 * read, RMSettings and EventHandler calls.
	 */
	private final Context mContext;

	/**
	 * Property names looked up in the XML configs map; each has a matching field below, except
	 * that FORCE_5GHZ_WIFI is looked up in the channel's map.
	 */
	public interface Key {
		String USE_SET_VOLUME = "use_set_volume";

		String VOLUME_VALUE = "volume_value";

		String USE_SET_BRIGHTNESS = "use_set_brightness";

		String BRIGHTNESS_VALUE = "brightness_value";

		String USE_DELETE_APKS = "use_delete_apks";

		String USE_TURN_ON_WIFI = "use_turn_on_wifi";

		String USE_TURN_ON_GPS = "use_turn_on_gps";

		String USE_TURN_ON_SCREEN_ROTATION = "use_turn_on_screen_rotation";

		String USE_POWER_OFF_RESTRICTION = "use_power_off_restriction";

		String USE_SET_BROWSER_HOMEPAGE = "use_set_browser_homepage";

		String BROWSER_HOMEPAGE = "browser_homepage";

		String USE_TURN_ON_SBEAM = "use_turn_on_sbeam";

		String USE_TURN_ON_SMARTSTAY = "use_turn_on_smartstay";

		String USE_TURN_ON_MOTION_ACTIVATION = "use_turn_on_motion_activation";

		String USE_TURN_ON_ALL_GESTURE = "use_turn_on_all_gesture";

		String USE_TURN_ON_SYNC = "use_turn_on_sync";

		String USE_RESET_TIMEZONE_AND_FORMAT = "use_reset_timezone_and_format";

		String ALLOW_CHANGE_DATE_AND_TIME = "allow_change_date_and_time";

		String USE_RESET_HOME_SCREEN = "use_reset_home_screen";

		String USE_SET_SHORTCUTS_ON_HOMESCREEN = "use_set_shortcuts_on_homescreen";

		String USE_DISABLE_FACTORY_RESET = "use_disable_factory_reset";

		String USE_DELETE_MEDIA_FILES = "use_delete_media_files";

		String USE_RESET_SCREEN_LOCK = "use_reset_screen_lock";

		String USE_WIPE_ALL_RECENT_TASK = "use_wipe_all_recent_task";

		String USE_RESET_ONE_HANDED_OPERATION = "use_reset_one_handed_operation";

		String USE_RESET_PRIVATE_MODE = "use_reset_private_mode";

		String USE_RESET_ACCESSIBILITY = "use_reset_accessibility";

		String USE_RESET_TOUCHWIZ_HOME = "use_reset_touchwiz_home";

		String USE_RESET_DEFAULT_MESSAGING = "use_reset_default_messaging";

		String USE_RESET_POWER_SAVING_MODE = "use_reset_power_saving_mode";

		String USE_RESET_AIRPLANEMODE = "use_reset_airplanemode";

		String DEMO_LOOP_PKG_NAME = "demo_loop_package_name";

		String BLUETOOTH_ALWAYS_ON = "bluetooth_always_on";

		String SCREEN_OFF_TIMEOUT = "screen_timeout";

		String INPUT_TIMEOUT = "input_timeout";

		String ALLOW_MULTI_USER = "allow_multi_user";

		String ALLOW_S_VOICE = "allow_svoice";

		String ALLOW_SCREEN_OFF = "allow_screen_off";

		String ENABLE_DEMO_RESET = "enable_demo_reset";

		String DEMO_RESET_INTERVAL = "demo_reset_interval";

		String DISALLOW_HOMEKEY_DURING_DEMO_LOOP = "disallow_homekey_during_demo_loop";

		String RESTRICT_AIRPLANEMODE_TURNON = "restrict_airplanemode_turnon";

		String DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP = "disallow_recentappskey_during_demo_loop";

		String DISALLOW_STATUSBAR_DURING_DEMO_LOOP = "disallow_statusbar_during_demo_loop";

		String DISALLOW_SFINDER_DURING_DEMO_LOOP = "disallow_sfinder_during_demo_loop";

		String DISALLOW_TASKMANAGER_DURING_DEMO_LOOP = "disallow_taskmanager_during_demo_loop";

		String DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP = "disallow_mwtoolbar_during_demo_loop";

		String DISALLOW_SPEN_DURING_DEMO_LOOP = "disallow_spen_during_demo_loop";

		String FORCE_5GHZ_WIFI = "force_5ghz_wifi";

		String USE_CURRENT_WALLPAPER = "use_current_wallpaper";

		String GEAR_APK_PKGNAME = "gear_apk_pkg_name";

		String DISALLOW_EDGEBAR_DURING_DEMO_LOOP = "disallow_edgebar_during_demo_loop";

		String INCLUDES_ASSETS = "includes_assets";

		String USE_RESET_EDGEBAR = "use_reset_edgebar";

	}

	/**
	 * These package-private finals are each assigned exactly once in the constructor; a missing
	 * key takes the default written beside its lookup there.
	 */
	final boolean USE_SET_VOLUME;

	final int VOLUME_VALUE;

	final boolean USE_SET_BRIGHTNESS;

	final int BRIGHTNESS_VALUE;

	final boolean USE_DELETE_APKS;

	final boolean USE_TURN_ON_WIFI;

	final boolean USE_TURN_ON_GPS;

	final boolean USE_TURN_ON_SCREEN_ROTATION;

	final boolean USE_POWER_OFF_RESTRICTION;

	final boolean USE_SET_BROWSER_HOMEPAGE;

	final String BROWSER_HOMEPAGE;

	final boolean USE_TURN_ON_SBEAM;

	final boolean USE_TURN_ON_SMARTSTAY;

	final boolean USE_TURN_ON_MOTION_ACTIVATION;

	final boolean USE_TURN_ON_ALL_GESTURE;

	final boolean USE_TURN_ON_SYNC;

	final boolean USE_RESET_TIMEZONE_AND_FORMAT;

	final boolean ALLOW_CHANGE_DATE_AND_TIME;

	final boolean USE_RESET_HOME_SCREEN;

	final boolean USE_SET_SHORTCUTS_ON_HOMESCREEN;

	final boolean USE_DISABLE_FACTORY_RESET;

	final boolean USE_DELETE_MEDIA_FILES;

	final boolean USE_RESET_SCREEN_LOCK;

	final boolean USE_WIPE_ALL_RECENT_TASK;

	final boolean USE_RESET_ONE_HANDED_OPERATION;

	final boolean USE_RESET_PRIVATE_MODE;

	final boolean USE_RESET_ACCESSIBILITY;

	final boolean USE_RESET_TOUCHWIZ_HOME;

	final boolean USE_RESET_DEFAULT_MESSAGING;

	final boolean USE_RESET_POWER_SAVING_MODE;

	final boolean USE_RESET_AIRPLANEMODE;

	/**
	 * Null when the key is absent; when the key is present with a null value the empty-string
	 * default applies, so null and "" mean different things.
	 */
	final String DEMO_LOOP_PKG_NAME;

	final boolean BLUETOOTH_ALWAYS_ON;

	final int SCREEN_OFF_TIMEOUT_VALUE;

	/**
	 * Defaults to 60000 and is also copied into AnalyticsConstants.INPUT_TIMEOUT_DELAY during
	 * construction.
	 */
	final int INPUT_TIMEOUT_VALUE;

	final boolean ALLOW_MULTI_USER;

	final boolean ALLOW_S_VOICE;

	final boolean ALLOW_SCREEN_OFF;

	final boolean ENABLE_DEMO_RESET;

	final int DEMO_RESET_INTERVAL;

	final boolean DISALLOW_HOMEKEY_DURING_DEMO_LOOP;

	final boolean RESTRICT_AIRPLANEMODE_TURNON;

	final boolean DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP;

	final boolean DISALLOW_STATUSBAR_DURING_DEMO_LOOP;

	final boolean DISALLOW_SFINDER_DURING_DEMO_LOOP;

	final boolean DISALLOW_TASKMANAGER_DURING_DEMO_LOOP;

	final boolean DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP;

	final boolean DISALLOW_SPEN_DURING_DEMO_LOOP;

	/**
	 * Read only from the configuration of the channel named by ReportingConstants.CHANNEL_NAME,
	 * never from the top-level configs map.
	 */
	final boolean FORCE_5GHZ_WIFI;

	final boolean INCLUDES_ASSETS;

	final boolean USE_CURRENT_WALLPAPER;

	/**
	 * Not trimmed, unlike the other strings, and null when the key is missing.
	 */
	final String GEAR_APK_PKGNAME;

	final boolean DISALLOW_EDGEBAR_DURING_DEMO_LOOP;

	final boolean USE_RESET_EDGEBAR;

	/**
	 * Stays null when no XML was returned or parsing threw; every accessor below checks for that.
	 */
	private RetailModeConfiguration retailModeConf = null;

	/**
	 * Private so instances come only from loadConfig; an integer setting that is not numeric after
	 * trimming makes Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	private Config(Context ctxt) {
		mContext = ctxt;

		PropertyReader propertyReader = null;

		// A null result skips parsing entirely, leaving retailModeConf null and every setting at
		// its default.
		String configData = StaUtils.getRetailModeConfigData(mContext);
		if (configData != null) {
			Serializer serializer = new Persister();

			// Any parse exception is logged and swallowed, so a malformed document behaves like a
			// missing one.
			try {
				retailModeConf = serializer.read(RetailModeConfiguration.class, configData);
			} catch (Exception e) {
				Log.e(LOG_TAG, "parse retailmode configuration xml failure!", e);
			}

			// A parsed document without a configs map keeps retailModeConf for the list accessors
			// but still uses defaults for the settings.
			if (retailModeConf != null && retailModeConf.getConfigs() != null) {
				propertyReader = new PropertyReaderForMap(retailModeConf.getConfigs());
			}
		}

		// Without a parsed configuration every property falls back to its default
		if (propertyReader == null) {
			// Fallback reader: reports no key as present and hands back each caller's default, so
			// DEMO_LOOP_PKG_NAME ends up null and GEAR_APK_PKGNAME null.
			propertyReader = new PropertyReader() {
				@Override
				public boolean hasProperty(String name) {
					return false;
				}

				@Override
				public String getProperty(String name, String defaultValue) {
					return defaultValue;
				}
			};
		}

		// USE_SET_VOLUME
		USE_SET_VOLUME =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_SET_VOLUME, "true").trim());
		// VOLUME_VALUE
		VOLUME_VALUE =
				Integer.parseInt(propertyReader.getProperty(Key.VOLUME_VALUE, "100").trim());

		// USE_SET_BRIGHTNESS
		USE_SET_BRIGHTNESS =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_SET_BRIGHTNESS, "true")
						.trim());
		// BRIGHTNESS_VALUE
		BRIGHTNESS_VALUE =
				Integer.parseInt(propertyReader.getProperty(Key.BRIGHTNESS_VALUE, "100").trim());

		// USE_DELETE_APKS
		USE_DELETE_APKS =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_DELETE_APKS, "true").trim());

		// USE_TURN_ON_WIFI
		USE_TURN_ON_WIFI =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_WIFI, "true")
						.trim());

		// USE_TURN_ON_GPS
		USE_TURN_ON_GPS =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_GPS, "true")
						.trim());

		// USE_TURN_ON_SCREEN_ROTATION
		USE_TURN_ON_SCREEN_ROTATION =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_SCREEN_ROTATION,
						"true").trim());
		// USE_POWER_OFF_RESTRICTION
		USE_POWER_OFF_RESTRICTION =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_POWER_OFF_RESTRICTION,
						"true").trim());

		// USE_SET_BROWSER_HOMEPAGE
		USE_SET_BROWSER_HOMEPAGE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_SET_BROWSER_HOMEPAGE,
						"true").trim());
		// BROWSER_HOMEPAGE
		BROWSER_HOMEPAGE =
				propertyReader.getProperty(Key.BROWSER_HOMEPAGE, DEFAULT_HOMEPAGE).trim();

		// USE_TURN_ON_SBEAM
		USE_TURN_ON_SBEAM =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_SBEAM, "true")
						.trim());
		// USE_TURN_ON_SMARTSTAY
		USE_TURN_ON_SMARTSTAY =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_SMARTSTAY, "true")
						.trim());

		// USE_TURN_ON_MOTION_ACTIVATION
		USE_TURN_ON_MOTION_ACTIVATION =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_MOTION_ACTIVATION,
						"true").trim());

		// USE_TURN_ON_ALL_GESTURE
		USE_TURN_ON_ALL_GESTURE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_ALL_GESTURE,
						"true").trim());

		// USE_TURN_ON_SYNC
		USE_TURN_ON_SYNC =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_TURN_ON_SYNC, "true")
						.trim());

		// USE_RESET_TIMEZONE_AND_FORMAT
		USE_RESET_TIMEZONE_AND_FORMAT =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_TIMEZONE_AND_FORMAT,
						"true").trim());

		// ALLOW_CHANGE_DATE_AND_TIME
		ALLOW_CHANGE_DATE_AND_TIME =
				Boolean.parseBoolean(propertyReader.getProperty(Key.ALLOW_CHANGE_DATE_AND_TIME,
						"false").trim());

		// USE_RESET_HOME_SCREEN
		USE_RESET_HOME_SCREEN =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_HOME_SCREEN, "true")
						.trim());

		// USE_SET_SHORTCUTS_ON_HOMESCREEN
		USE_SET_SHORTCUTS_ON_HOMESCREEN =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_SET_SHORTCUTS_ON_HOMESCREEN,
						"true").trim());

		// USE_DISABLE_FACTORY_RESET
		USE_DISABLE_FACTORY_RESET =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_DISABLE_FACTORY_RESET,
						"true").trim());

		// USE_DELETE_MEDIA_FILES
		USE_DELETE_MEDIA_FILES =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_DELETE_MEDIA_FILES, "true")
						.trim());

		// USE_RESET_SCREEN_LOCK
		USE_RESET_SCREEN_LOCK =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_SCREEN_LOCK, "true")
						.trim());
		// USE_WIPE_ALL_RECENT_TASK
		USE_WIPE_ALL_RECENT_TASK =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_WIPE_ALL_RECENT_TASK,
						"true").trim());

		// USE_RESET_ONE_HANDED_OPERATION
		USE_RESET_ONE_HANDED_OPERATION =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_ONE_HANDED_OPERATION,
						"true").trim());

		// USE_RESET_PRIVATE_MODE
		USE_RESET_PRIVATE_MODE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_PRIVATE_MODE, "true")
						.trim());

		// USE_RESET_ACCESSIBILITY
		USE_RESET_ACCESSIBILITY =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_ACCESSIBILITY, "true")
						.trim());

		// As with every flag here, Boolean.parseBoolean gives true only for "true" in any letter
		// case after trimming; "1" or "yes" give false.
		USE_RESET_TOUCHWIZ_HOME =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_TOUCHWIZ_HOME, "true")
						.trim());

		// USE_RESET_DEFAULT_MESSAGING
		USE_RESET_DEFAULT_MESSAGING =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_DEFAULT_MESSAGING,
						"true").trim());

		// USE_RESET_POWER_SAVING_MODE
		USE_RESET_POWER_SAVING_MODE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_POWER_SAVING_MODE,
						"true").trim());

		// USE_RESET_AIRPLANEMODE
		USE_RESET_AIRPLANEMODE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_AIRPLANEMODE, "true")
						.trim());

		// hasProperty separates an absent key, giving null, from a present one, giving the trimmed
		// value.
		if (propertyReader.hasProperty(Key.DEMO_LOOP_PKG_NAME)) {
			DEMO_LOOP_PKG_NAME =
					propertyReader.getProperty(Key.DEMO_LOOP_PKG_NAME, "").trim();
		} else {
			DEMO_LOOP_PKG_NAME = null;
		}

		// BLUETOOTH_ALWAYS_ON
		BLUETOOTH_ALWAYS_ON =
				Boolean.parseBoolean(propertyReader.getProperty(Key.BLUETOOTH_ALWAYS_ON, "false")
						.trim());

		// SCREEN_OFF_TIMEOUT_VALUE
		SCREEN_OFF_TIMEOUT_VALUE =
				Integer.parseInt(propertyReader.getProperty(Key.SCREEN_OFF_TIMEOUT,
						String.valueOf(DEFAULT_SCREEN_TIMEOUT_VALUE)).trim());

		// INPUT_TIMEOUT_VALUE
		INPUT_TIMEOUT_VALUE =
				Integer.parseInt(propertyReader.getProperty(Key.INPUT_TIMEOUT, String
						.valueOf(60000)).trim());
		// Overwrites a shared static on every construction, so the analytics delay follows the
		// most recently loaded configuration.
		AnalyticsConstants.INPUT_TIMEOUT_DELAY = INPUT_TIMEOUT_VALUE;

		// ALLOW_MULTI_USER
		ALLOW_MULTI_USER =
				Boolean.parseBoolean(propertyReader.getProperty(Key.ALLOW_MULTI_USER, "false")
						.trim());

		// ALLOW_S_VOICE
		ALLOW_S_VOICE =
				Boolean.parseBoolean(propertyReader.getProperty(Key.ALLOW_S_VOICE, "true").trim());

		// ALLOW_SCREEN_OFF
		ALLOW_SCREEN_OFF =
				Boolean.parseBoolean(propertyReader.getProperty(Key.ALLOW_SCREEN_OFF, "false")
						.trim());

		// ENABLE_DEMO_RESET
		ENABLE_DEMO_RESET =
				Boolean.parseBoolean(propertyReader.getProperty(Key.ENABLE_DEMO_RESET, String
						.valueOf(true)).trim());

		// DEMO_RESET_INTERVAL
		DEMO_RESET_INTERVAL =
				Integer.parseInt(propertyReader.getProperty(Key.DEMO_RESET_INTERVAL,
						String.valueOf(DEFAULT_DEMO_RESET_INTERVAL)).trim());

		// DISALLOW_HOMEKEY_DURING_DEMO_LOOP
		DISALLOW_HOMEKEY_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader
						.getProperty(Key.DISALLOW_HOMEKEY_DURING_DEMO_LOOP,
								"false").trim());

		// RESTRICT_AIRPLANEMODE_TURNON
		RESTRICT_AIRPLANEMODE_TURNON =
				Boolean.parseBoolean(propertyReader.getProperty(Key.RESTRICT_AIRPLANEMODE_TURNON,
						"false").trim());

		// DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP
		DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP, "false").trim());

		// DISALLOW_STATUSBAR_DURING_DEMO_LOOP
		DISALLOW_STATUSBAR_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_STATUSBAR_DURING_DEMO_LOOP, "false").trim());

		// DISALLOW_SFINDER_DURING_DEMO_LOOP
		DISALLOW_SFINDER_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_SFINDER_DURING_DEMO_LOOP, "false").trim());

		// DISALLOW_TASKMANAGER_DURING_DEMO_LOOP
		DISALLOW_TASKMANAGER_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_TASKMANAGER_DURING_DEMO_LOOP, "false").trim());

		// DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP
		DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP, "false").trim());

		// DISALLOW_SPEN_DURING_DEMO_LOOP
		DISALLOW_SPEN_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_SPEN_DURING_DEMO_LOOP, "false").trim());

		// The channel lookup needs retailModeConf, which is set earlier in this constructor, so
		// this block must stay after the parse.
		String channelId = ReportingConstants.CHANNEL_NAME;
		if (channelId != null) {
			ChannelConfig channelCfg = getChannelConfig(channelId);
			// A channel config whose map is null still works, because PropertyReaderForMap returns
			// the "false" default for a null map.
			if (channelCfg != null) {
				// FORCE_5GHZ_WIFI
				FORCE_5GHZ_WIFI =
						Boolean.parseBoolean(new PropertyReaderForMap(channelCfg.getConfigs())
								.getProperty(Key.FORCE_5GHZ_WIFI, "false").trim());
				Log.d(TAG, "FORCE_5GHZ_WIFI - " + FORCE_5GHZ_WIFI);
			} else {
				FORCE_5GHZ_WIFI = false;
			}
		} else {
			FORCE_5GHZ_WIFI = false;
		}

		// Each construction with the flag set tells EventHandler that Wi-Fi is enabled, so every
		// reload repeats this side effect.
		if (FORCE_5GHZ_WIFI) {
			EventHandler.handleWifiStateChange(mContext, true);
		}

		// INCLUDES_ASSETS
		INCLUDES_ASSETS =
				Boolean.parseBoolean(propertyReader.getProperty(Key.INCLUDES_ASSETS, "true").trim());

		// USE_CURRENT_WALLPAPER
		USE_CURRENT_WALLPAPER =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_CURRENT_WALLPAPER, "false")
						.trim());

		// GEAR_APK_PKGNAME
		GEAR_APK_PKGNAME = propertyReader.getProperty(Key.GEAR_APK_PKGNAME, null);

		// DISALLOW_EDGEBAR_DURING_DEMO_LOOP
		DISALLOW_EDGEBAR_DURING_DEMO_LOOP =
				Boolean.parseBoolean(propertyReader.getProperty(
						Key.DISALLOW_EDGEBAR_DURING_DEMO_LOOP, "false").trim());

		// USE_RESET_EDGEBAR
		USE_RESET_EDGEBAR =
				Boolean.parseBoolean(propertyReader.getProperty(Key.USE_RESET_EDGEBAR, "false").trim());
	}

	/**
	 * Returns the existing snapshot, loading it on first use.
	 */
	public static Config instance(Context ctxt) {
		if (instance == null) {
			loadConfig(ctxt);
		}
		return instance;
	}

	/**
	 * Always builds a fresh Config and replaces the shared one; existing references keep their old
	 * values.
	 */
	public static void loadConfig(Context ctxt) {
		synchronized (Config.class) {
			instance = new Config(ctxt.getApplicationContext());
		}
	}

	/**
	 * Forwards to the parsed configuration by carrier code; null when nothing was parsed.
	 */
	public CarrierSepcific getCarrierContents(String carrierCode) {
		return retailModeConf == null ? null : retailModeConf.getContentsDirs(carrierCode);
	}

	/**
	 * Null when no configuration was parsed, otherwise whatever the parsed configuration holds.
	 */
	public List<StoreDefineAccount> getAccounts() {
		return retailModeConf == null ? null : retailModeConf.getAccounts();
	}

	/**
	 * Also used by the constructor to read FORCE_5GHZ_WIFI; null without a parsed configuration.
	 */
	public ChannelConfig getChannelConfig(String channelId) {
		return retailModeConf == null ? null : retailModeConf.getChannelConfig(channelId);
	}

	/**
	 * Saves the flag in RMSettings and notifies EventHandler whatever setSetting returns; the
	 * FORCE_5GHZ_WIFI field of this instance is not changed by this.
	 */
	public boolean setForce5GhzWifi(boolean enabled) {
		boolean retVal = RMSettings.getInstance(mContext).setSetting(Key.FORCE_5GHZ_WIFI, enabled);
		EventHandler.handleWifiStateChange(mContext, enabled);
		return retVal;
	}

	/**
	 * This and the app and file lists below return null when no configuration was parsed, so
	 * callers must check before iterating.
	 */
	public List<String> getAppstoRemove() {
		return retailModeConf == null ? null : retailModeConf.getRemoveApps();
	}

	public List<String> getAppstoDisable() {
		return retailModeConf == null ? null : retailModeConf.getDisableApps();
	}

	public List<String> getAppstoEnable() {
		return retailModeConf == null ? null : retailModeConf.getEnableApps();
	}

	public List<String> getMustWipeApps() {
		return retailModeConf == null ? null : retailModeConf.getMustWipeApps();
	}

	public List<String> getPreventWipeApps() {
		return retailModeConf == null ? null : retailModeConf.getPreventWipeApps();
	}

	public List<String> getPreventForceStopApps() {
		return retailModeConf == null ? null : retailModeConf.getPreventForceStopApps();
	}

	public List<String> getDisableActivities() {
		return retailModeConf == null ? null : retailModeConf.getDisableActivities();
	}

	public List<String> getFilesToBeRemoved() {
		return retailModeConf == null ? null : retailModeConf.getFilesToBeRemoved();
	}

	/**
	 * Unlike the other accessors this never returns null: with no configuration or no feature list
	 * it returns an empty set.
	 */
	public Set<String> getSettingsFeatures() {

		// A new set each call, so callers may modify it without touching the parsed list;
		// duplicate feature names collapse to one entry.
		Set<String> features = new HashSet<String>();
		if (retailModeConf != null) {
			List<String> f = retailModeConf.getSettingsFeatures();
			if (f != null)
				features.addAll(retailModeConf.getSettingsFeatures());
		}
		return features;
	}

	/**
	 * Null without a parsed configuration.
	 */
	public List<String> getAssetsPath() {
		return retailModeConf == null ? null : retailModeConf.getAssetsPath();
	}

	/**
	 * Reads properties from a string map that may itself be null, in which case every lookup
	 * returns its default.
	 */
	private static class PropertyReaderForMap implements PropertyReader {

		public PropertyReaderForMap(Map<String, String> propertyMap) {
			this.propertyMap = propertyMap;
		}

		private Map<String, String> propertyMap;

		@Override
		public String getProperty(final String name, final String defaultValue) {
			// A key mapped to null counts as missing here, so {"x": null} gives the default for x
			// while hasProperty("x") is true.
			String re = defaultValue;
			if (propertyMap != null) {
				String v = propertyMap.get(name);
				re = v == null ? defaultValue : v;
			}
			return re;
		}

		@Override
		public boolean hasProperty(final String name) {
			// Tests only for the key, not the value, which is why a key with a null value still
			// counts as present.
			return propertyMap == null ? false : propertyMap.containsKey(name);
		}
	};
}
