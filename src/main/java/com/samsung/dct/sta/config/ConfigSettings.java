/*
 * Central read point for demo-mode settings, kept as one lazily created instance per process. Each
 * annotated getter looks up its key in the stored RMSettings overrides and falls back to the
 * matching default field on Config when no override exists; the annotation beside it carries a
 * key, order, category and sometimes min, max or enabled metadata. A one-off demo reset is tracked
 * by an in-memory flag: DemoResetNow sets it and sends a local broadcast, isDemoResetEnabled
 * reports true while it is set, and disableTempDemoReset clears it. The helper methods at the end
 * read Config directly or write a few values to RMSettings.
 */
package com.samsung.dct.sta.config;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.samsung.dct.sta.LibraryApp;
import com.samsung.dct.sta.event.EventHandler;
import com.samsung.dct.sta.model.config.CarrierSepcific;
import com.samsung.dct.sta.model.config.ChannelConfig;
import com.samsung.dct.sta.model.config.StoreDefineAccount;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.Log;

import java.util.List;
import java.util.Set;

public class ConfigSettings {
	private static final String LOG_TAG = ConfigSettings.class.getSimpleName();
	private Context mContext;
	/**
	 * The single shared instance; it is only created or read inside the two synchronized static
	 * instance methods, so the class lock guards it.
	 */
	private static ConfigSettings gObj = null;
	/**
	 * Store of per-device overrides, fetched once in the constructor; the lookup helpers ask it
	 * first and use a Config default only when a key is absent.
	 */
	private RMSettings settings;
	/**
	 * In-memory only, so a process restart drops an in-progress reset. It is read and written only
	 * in synchronized instance methods, which all share this object's lock.
	 */
	private boolean mTempResetEnabled = false;

	/**
	 * Private, so every instance is made through instance(Context), which passes in an application
	 * context.
	 */
	private ConfigSettings(Context appContext) {
		this.mContext = appContext;
		settings = RMSettings.getInstance(mContext);
	}

	/**
	 * Convenience overload using LibraryApp's context. The nested call takes the same class lock
	 * again, which Java allows because monitors are reentrant.
	 */
	public static synchronized ConfigSettings instance() {
		return instance(LibraryApp.getAppContext());
	}

	/**
	 * The context matters only on the first call; later calls get the existing instance whatever
	 * context they pass. Keeping the application context rather than the caller's means an
	 * Activity passed in is not held for the life of the process.
	 */
	public static synchronized ConfigSettings instance(Context ctxt) {
		if (gObj == null) {
			gObj = new ConfigSettings(ctxt.getApplicationContext());
		}
		return gObj;
	}

	/**
	 * A stored value wins even when it equals the default. For example, a stored false for a key
	 * whose Config default is true returns false. Only when hasSetting reports the key missing is
	 * configVal used.
	 */
	private boolean getBooleanValue(String key, boolean configVal) {
		return settings.hasSetting(key) ? settings.getSettingAsBoolean(key) : configVal;
	}

	/**
	 * Same precedence as the boolean helper. If "demo_reset_interval" was never stored, the result
	 * is Config's DEMO_RESET_INTERVAL; once any integer is stored, that value is returned instead.
	 */
	private int getIntegerValue(String key, int configVal) {
		return settings.hasSetting(key) ? settings.getSettingAsInteger(key) : configVal;
	}

	/**
	 * String form of the same lookup; the Config default is returned unchanged when no override
	 * exists.
	 */
	private String getValue(String key, String configVal) {
		return settings.hasSetting(key) ? settings.getSetting(key) : configVal;
	}

	//Demo reset configuration

	/**
	 * Returns true if demo reset is enabled (or a one-off reset is in progress)
	 * return false if reset is disabled
	 */
	@ConfigAnnotations(key="enable_demo_reset", order = 1, category = "demoreset_category")
	public synchronized boolean isDemoResetEnabled() {
		// While a one-off reset runs, this returns true even if the stored setting and the Config
		// default are both false. Synchronized so a reader sees the flag set by startDemoResetNow
		// on another thread.
		return mTempResetEnabled || getBooleanValue("enable_demo_reset", Config.instance(mContext).ENABLE_DEMO_RESET);
	}

	/**
	 * The int from getIntegerValue is boxed into an Integer, so this getter does not return null.
	 */
	@ConfigAnnotations(key = "demo_reset_interval", order = 2, category = "demoreset_category")
	public Integer getDemoResetInterval() {
		// Nothing clamps or validates the interval here; a stored value is returned exactly as
		// read.
		return getIntegerValue("demo_reset_interval", Config.instance(mContext).DEMO_RESET_INTERVAL);
	}

	/**
	 * A repeat request while the flag is still set only shows a toast and sends no second
	 * broadcast. Because this method and startDemoResetNow both hold this instance's lock, the
	 * check and the set cannot interleave with another caller.
	 */
	@ConfigAnnotations(key="demo_reset_now", order = 3, category = "demoreset_category")
	public synchronized void DemoResetNow() {
		if (mTempResetEnabled) {
			Toast.makeText(mContext, "Demo reset in progress...", Toast.LENGTH_SHORT).show();
		} else {
			startDemoResetNow();
		}
	}

	/**
	 * The flag is set before the broadcast is sent, so any receiver that handles the reset and
	 * calls isDemoResetEnabled already sees true.
	 */
	private synchronized void startDemoResetNow() {
		Toast.makeText(mContext, "Starting demo reset", Toast.LENGTH_SHORT).show();
		mTempResetEnabled = true;

		// The action string comes from StaService. LocalBroadcastManager delivers it only to
		// receivers registered with it inside this process, and sendBroadcast returns without
		// waiting for them to run.
		Intent intent = new Intent(StaService.ACTION_DEMO_RESET_ALARM);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Ends the one-off override started by startDemoResetNow. When no reset is pending, this only
	 * rewrites false and logs nothing.
	 */
	public synchronized void disableTempDemoReset() {
		// The log line appears only when a reset was actually pending, which separates a real
		// completion from a redundant call.
		if (mTempResetEnabled) {
			Log.d(LOG_TAG, "Demo reset completed");
		}
		// Cleared unconditionally, so after this returns isDemoResetEnabled depends only on the
		// stored setting or the Config default.
		mTempResetEnabled = false;
	}

	@ConfigAnnotations(key="use_delete_apks", order = 4, category = "demoreset_category")
	public boolean useDeleteAPKS() {
		return getBooleanValue("use_delete_apks", Config.instance(mContext).USE_DELETE_APKS);
	}

	/**
	 * The annotation's enabled = false does not affect this getter: it still returns the stored
	 * override or the Config default.
	 */
	@ConfigAnnotations(key="use_power_off_restriction", order = 5, category = "demoreset_category", enabled = false)
	public boolean usePowerOffRetriction() {
		return getBooleanValue("use_power_off_restriction", Config.instance(mContext).USE_POWER_OFF_RESTRICTION);
	}

	/**
	 * As with the power-off restriction, the disabled annotation is metadata only and the lookup
	 * runs normally.
	 */
	@ConfigAnnotations(key="use_disable_factory_reset", order = 6, category = "demoreset_category", enabled = false)
	public boolean useDisableFactoryReset() {
		return getBooleanValue("use_disable_factory_reset", Config.instance(mContext).USE_DISABLE_FACTORY_RESET);
	}

	@ConfigAnnotations(key="use_delete_media_files", order = 7, category = "demoreset_category")
	public boolean useDeleteMediaFiles() {
		return getBooleanValue("use_delete_media_files", Config.instance(mContext).USE_DELETE_MEDIA_FILES);
	}
	
	@ConfigAnnotations(key="use_wipe_all_recent_task", order = 8, category = "demoreset_category")
	public boolean useWipeAllRecentTask() {
		return getBooleanValue("use_wipe_all_recent_task", Config.instance(mContext).USE_WIPE_ALL_RECENT_TASK);
	}

	@ConfigAnnotations(key="bluetooth_always_on", order = 9, category = "demoreset_category")
	public boolean bluetoothAlwaysOn() {
		return getBooleanValue("bluetooth_always_on", Config.instance(mContext).BLUETOOTH_ALWAYS_ON);
	}

	/**
	 * The min = 15 bound lives only in the annotation. This method returns whatever integer is
	 * stored, without checking it against the bound.
	 */
	@ConfigAnnotations(key="screen_timeout", order = 10, min = 15, category = "demoreset_category")
	public Integer screenTimeout() {
		return getIntegerValue("screen_timeout", Config.instance(mContext).SCREEN_OFF_TIMEOUT_VALUE);
	}

	/**
	 * min = 10 is likewise annotation metadata; no range check happens in this lookup.
	 */
	@ConfigAnnotations(key="input_timeout", order = 11, min = 10, category = "demoreset_category")
	public Integer inputTimeout() {
		return getIntegerValue("input_timeout", Config.instance(mContext).INPUT_TIMEOUT_VALUE);
	}

	//Volume Settings configuration

	@ConfigAnnotations(key="use_set_volume", order = 20, category = "volume_category")
	public boolean useSetVolume() {
		return getBooleanValue("use_set_volume", Config.instance(mContext).USE_SET_VOLUME);
	}

	/**
	 * The 0 to 100 range is declared on the annotation only. getIntegerValue returns the stored
	 * value as is, so any range check has to happen elsewhere.
	 */
	@ConfigAnnotations(key="volume_value", order = 21, min = 0, max = 100, category = "volume_category")
	public int getVolumeValue() {
		return getIntegerValue("volume_value", Config.instance(mContext).VOLUME_VALUE);
	}

	//Brightness configuration
	@ConfigAnnotations(key="use_set_brightness", order = 26, category = "brightness_category")
	public boolean useSetBrightness() {
		return getBooleanValue("use_set_brightness", Config.instance(mContext).USE_SET_BRIGHTNESS);
	}

	/**
	 * Same pattern as the volume value: the 0 to 100 bounds are not applied here.
	 */
	@ConfigAnnotations(key="brightness_value", order = 27, min =0, max = 100, category = "brightness_category")
	public int getBrightnessValue() {
		return getIntegerValue("brightness_value", Config.instance(mContext).BRIGHTNESS_VALUE);
	}

	//Browser configuration
	@ConfigAnnotations(key="use_set_browser_homepage", order = 30, category = "browser_category")
	public boolean useSetBrowserHomepage() {
		return getBooleanValue("use_set_browser_homepage", Config.instance(mContext).USE_SET_BROWSER_HOMEPAGE);
	}

	@ConfigAnnotations(key="browser_homepage", order = 31, category = "browser_category")
	public String browserHomepage() {
		// Returns the stored homepage string when one exists, otherwise Config's BROWSER_HOMEPAGE
		// as is.
		return getValue("browser_homepage", Config.instance(mContext).BROWSER_HOMEPAGE);
	}

	//Launcher config.
	@ConfigAnnotations(key="use_reset_home_screen", order = 35, category = "homescreen_category")
	public boolean useResetHomescreen() {
		return getBooleanValue("use_reset_home_screen",	Config.instance(mContext).USE_RESET_HOME_SCREEN);
	}
	@ConfigAnnotations(key="use_set_shortcuts_on_homescreen", order = 36, category = "homescreen_category")
	public boolean useSetShortcutsOnHomescreen() {
		return getBooleanValue("use_set_shortcuts_on_homescreen",	Config.instance(mContext).USE_SET_SHORTCUTS_ON_HOMESCREEN);
	}

	//Turn on/off features
	@ConfigAnnotations(key="use_turn_on_screen_rotation", order = 40, category = "turn_onoff_category")
	public boolean useTurnOnScreenRotation() {
		return getBooleanValue("use_turn_on_screen_rotation", Config.instance(mContext).USE_TURN_ON_SCREEN_ROTATION);
	}

	/**
	 * The enabled = false annotation leaves the lookup unchanged; the stored value or the default
	 * is still returned.
	 */
	@ConfigAnnotations(key="use_turn_on_wifi", order = 41, category = "turn_onoff_category", enabled = false)
	public boolean useTurnOnWifi() {
		return getBooleanValue("use_turn_on_wifi",	Config.instance(mContext).USE_TURN_ON_WIFI);
	}

	/**
	 * Disabled in the annotation only; the returned value still follows the usual
	 * override-then-default rule.
	 */
	@ConfigAnnotations(key="use_turn_on_gps", order = 42, category = "turn_onoff_category", enabled = false)
	public boolean useTurnOnGPS() {
		return getBooleanValue("use_turn_on_gps", Config.instance(mContext).USE_TURN_ON_GPS);
	}

	@ConfigAnnotations(key="use_turn_on_sbeam", order = 43, category = "turn_onoff_category")
	public boolean useTurnOnSBeam() {
		return getBooleanValue("use_turn_on_sbeam", Config.instance(mContext).USE_TURN_ON_SBEAM);
	}
	
	@ConfigAnnotations(key="use_turn_on_smartstay", order = 44, category = "turn_onoff_category")
	public boolean useTurnOnSmartstay() {
		return getBooleanValue("use_turn_on_smartstay", Config.instance(mContext).USE_TURN_ON_SMARTSTAY);
	}

	@ConfigAnnotations(key="use_turn_on_motion_activation", order = 45, category = "turn_onoff_category")
	public boolean useTurnOnMotionActivation() {
		return getBooleanValue("use_turn_on_motion_activation", Config.instance(mContext).USE_TURN_ON_MOTION_ACTIVATION);
	}
	
	@ConfigAnnotations(key="use_turn_on_all_gesture", order = 46, category = "turn_onoff_category")
	public boolean useTurnOnAllGestures() {
		return getBooleanValue("use_turn_on_all_gesture", Config.instance(mContext).USE_TURN_ON_ALL_GESTURE);
	}

	@ConfigAnnotations(key="use_turn_on_sync", order = 47, category = "turn_onoff_category")
	public boolean useTurnOnSync() {
		return getBooleanValue("use_turn_on_sync", Config.instance(mContext).USE_TURN_ON_SYNC);
	}

	//Allow/disallow features group
	@ConfigAnnotations(key="allow_change_date_and_time", order = 60, category = "allow_disallow_category")
	public boolean allowChangeDateAndTime() {
		return getBooleanValue("allow_change_date_and_time", Config.instance(mContext).ALLOW_CHANGE_DATE_AND_TIME);
	}

	@ConfigAnnotations(key="allow_multi_user", order = 61, category = "allow_disallow_category")
	public boolean allowMultiUser() {
		return getBooleanValue("allow_multi_user", Config.instance(mContext).ALLOW_MULTI_USER);
	}

	@ConfigAnnotations(key="allow_svoice", order = 62, category = "allow_disallow_category")
	public boolean allowSVoice() {
		return getBooleanValue("allow_svoice", Config.instance(mContext).ALLOW_S_VOICE);
	}
	
	@ConfigAnnotations(key="allow_screen_off", order = 63, category = "allow_disallow_category")
	public boolean allowScreenOff() {
		return getBooleanValue("allow_screen_off", Config.instance(mContext).ALLOW_SCREEN_OFF);
	}

	@ConfigAnnotations(key="disallow_homekey_during_demo_loop", order = 64, category = "allow_disallow_category")
	public boolean disallowHomekeyDuringDemoLoop() {
		return getBooleanValue("disallow_homekey_during_demo_loop", Config.instance(mContext).DISALLOW_HOMEKEY_DURING_DEMO_LOOP);
	}

	/**
	 * Marked enabled=false in its annotation, but the getter reads the key like any other setting.
	 */
	@ConfigAnnotations(key="restrict_airplanemode_turnon", order = 65, enabled=false, category = "allow_disallow_category")
	public boolean restrictAirplaneMode() {
		return getBooleanValue("restrict_airplanemode_turnon", Config.instance(mContext).RESTRICT_AIRPLANEMODE_TURNON);
	}

	@ConfigAnnotations(key="disallow_recentappskey_during_demo_loop", order = 66, category = "allow_disallow_category")
	public boolean disallowRecentAppsKeyDuringDemoLoop() {
		return getBooleanValue("disallow_recentappskey_during_demo_loop", Config.instance(mContext).DISALLOW_RECENTAPPSKEY_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_statusbar_during_demo_loop", order = 67, category = "allow_disallow_category")
	public boolean disallowStatusbarDuringDemoLoop() {
		return getBooleanValue("disallow_statusbar_during_demo_loop", Config.instance(mContext).DISALLOW_STATUSBAR_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_sfinder_during_demo_loop", order = 68, category = "allow_disallow_category")
	public boolean disallowSFinderDuringDemoLoop() {
		return getBooleanValue("disallow_sfinder_during_demo_loop", Config.instance(mContext).DISALLOW_SFINDER_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_taskmanager_during_demo_loop", order = 69, category = "allow_disallow_category")
	public boolean disallowTaskManagerDuringDemoLoop() {
		return getBooleanValue("disallow_taskmanager_during_demo_loop", Config.instance(mContext).DISALLOW_TASKMANAGER_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_mwtoolbar_during_demo_loop", order = 70, category = "allow_disallow_category")
	public boolean disallowMwToolbarDuringDemoLoop() {
		return getBooleanValue("disallow_mwtoolbar_during_demo_loop", Config.instance(mContext).DISALLOW_MWTOOLBAR_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_spen_during_demo_loop", order = 71, category = "allow_disallow_category")
	public boolean disallowSPenDuringDemoLoop() {
		return getBooleanValue("disallow_spen_during_demo_loop", Config.instance(mContext).DISALLOW_SPEN_DURING_DEMO_LOOP);
	}

	@ConfigAnnotations(key="disallow_edgebar_during_demo_loop", order = 72, category = "allow_disallow_category")
	public boolean disallowEdgeBarDuringDemoLoop() {
		return getBooleanValue("disallow_edgebar_during_demo_loop", Config.instance(mContext).DISALLOW_EDGEBAR_DURING_DEMO_LOOP);
	}
	
	//Reset features
	@ConfigAnnotations(key="use_reset_timezone_and_format", order = 80, category = "reset_category")
	public boolean useResetTimezoneAndFormat() {
		return getBooleanValue("use_reset_timezone_and_format", Config.instance(mContext).USE_RESET_TIMEZONE_AND_FORMAT);
	}
	
	@ConfigAnnotations(key="use_reset_screen_lock", order = 81, category = "reset_category")
	public boolean useResetScreenLock() {
		return getBooleanValue("use_reset_screen_lock", Config.instance(mContext).USE_RESET_SCREEN_LOCK);
	}
	
	@ConfigAnnotations(key="use_reset_one_handed_operation", order = 82, category = "reset_category")
	public boolean useResetOneHandedOperation() {
		return getBooleanValue("use_reset_one_handed_operation", Config.instance(mContext).USE_RESET_ONE_HANDED_OPERATION);
	}
	
	@ConfigAnnotations(key="use_reset_private_mode", order = 83, category = "reset_category")
	public boolean useResetPrivateMode() {
		return getBooleanValue("use_reset_private_mode", Config.instance(mContext).USE_RESET_PRIVATE_MODE);
	}
	
	@ConfigAnnotations(key="use_reset_accessibility", order = 84, category = "reset_category")
	public boolean useResetAccessibility() {
		return getBooleanValue("use_reset_accessibility", Config.instance(mContext).USE_RESET_ACCESSIBILITY);
	}
	
	@ConfigAnnotations(key="use_reset_touchwiz_home", order = 85, category = "reset_category")
	public boolean useResetTouchwizHome() {
		return getBooleanValue("use_reset_touchwiz_home", Config.instance(mContext).USE_RESET_TOUCHWIZ_HOME);
	}
	
	@ConfigAnnotations(key="use_reset_default_messaging", order = 86, category = "reset_category")
	public boolean useResetDefaultMessaging() {
		return getBooleanValue("use_reset_default_messaging", Config.instance(mContext).USE_RESET_DEFAULT_MESSAGING);
	}

	@ConfigAnnotations(key="use_reset_power_saving_mode", order = 87, category = "reset_category")
	public boolean useResetPowerSavingMode() {
		return getBooleanValue("use_reset_power_saving_mode", Config.instance(mContext).USE_RESET_POWER_SAVING_MODE);
	}

	@ConfigAnnotations(key="use_reset_airplanemode", order = 88, category = "reset_category")
	public boolean useResetAirplaneMode() {
		return getBooleanValue("use_reset_airplanemode", Config.instance(mContext).USE_RESET_AIRPLANEMODE);
	}

	@ConfigAnnotations(key="use_reset_edgebar", order = 89, category = "reset_category")
	public boolean useResetEdgeBar() {
		return getBooleanValue("use_reset_edgebar", Config.instance(mContext).USE_RESET_EDGEBAR);
	}

	// Helper functions
	public String getRetailDemoPackageName() {
		// Unlike the annotated getters, the key here is the Config.Key constant, and there is no
		// annotation, so this value carries none of the category or order metadata.
		return getValue(Config.Key.DEMO_LOOP_PKG_NAME, Config.instance(mContext).DEMO_LOOP_PKG_NAME);
	}

	/**
	 * Fetches RMSettings again rather than using the field. A null package removes the override,
	 * so getRetailDemoPackageName falls back to Config's DEMO_LOOP_PKG_NAME; any other value
	 * replaces it.
	 */
	public void setRetailDemoPackageName(String demoPkg) {
		RMSettings settings = RMSettings.getInstance(mContext);
		if (demoPkg == null) {
			settings.removeSetting(Config.Key.DEMO_LOOP_PKG_NAME);
		} else {
			settings.setSetting(Config.Key.DEMO_LOOP_PKG_NAME, demoPkg);
		}
	}

	/**
	 * The setting is written first and the Wi-Fi handler always runs afterward with the requested
	 * value, whatever setSetting returned. The caller gets only the storage result.
	 */
	public boolean setForce5GhzWifi(boolean enabled) {
		boolean retVal = RMSettings.getInstance(mContext).setSetting(Config.Key.FORCE_5GHZ_WIFI, enabled);
		EventHandler.handleWifiStateChange(mContext, enabled);
		return retVal;
	}

	public boolean getForce5GhzWifi() {
		// Reads back through the same override-then-default rule, so after a successful
		// setForce5GhzWifi this returns the stored value.
		return getBooleanValue(Config.Key.FORCE_5GHZ_WIFI, Config.instance(mContext).FORCE_5GHZ_WIFI);
	}

	/**
	 * Read straight from Config, so no stored setting can override it through this class.
	 */
	public boolean includeAssets() {
		return Config.instance(mContext).INCLUDES_ASSETS;
	}

	/**
	 * Also read only from Config; RMSettings is not consulted.
	 */
	public boolean useCurrentWallpaper() {
		return Config.instance(mContext).USE_CURRENT_WALLPAPER;
	}

	/**
	 * Config's gear package name takes priority. When it is null, the demo loop package is used,
	 * which itself may be a stored override. For example, a null gear name with a stored demo
	 * package returns that stored package.
	 */
	public String getGearApkPkgName() {
		String pkgName = Config.instance(mContext).GEAR_APK_PKGNAME;
		if (pkgName == null) {
			pkgName = getRetailDemoPackageName();
		}
		return pkgName;
	}

	/**
	 * This and the getters below delegate directly to Config with no RMSettings lookup, so their
	 * results cannot be overridden through stored settings here.
	 */
	public CarrierSepcific getCarrierContents(String carrierCode) {
		return Config.instance(mContext).getCarrierContents(carrierCode);
	}

	public List<StoreDefineAccount> getAccounts() {
		return Config.instance(mContext).getAccounts();
	}

	public ChannelConfig getChannelConfig(String channelName) {
		return Config.instance(mContext).getChannelConfig(channelName);
	}

	/**
	 * The list comes from Config as it stands; this class neither filters it nor copies it.
	 */
	public List<String> getAppstoRemove() {
		return Config.instance(mContext).getAppstoRemove();
	}

	public List<String> getAppstoDisable() {
		return Config.instance(mContext).getAppstoDisable();
	}

	public List<String> getAppstoEnable() {
		return Config.instance(mContext).getAppstoEnable();
	}

	public List<String> getMustWipeApps() {
		return Config.instance(mContext).getMustWipeApps();
	}

	public List<String> getPreventWipeApps() {
		return Config.instance(mContext).getPreventWipeApps();
	}

	public List<String> getPreventForceStopApps() {
		return Config.instance(mContext).getPreventForceStopApps();
	}

	public List<String> getDisableActivities() {
		return Config.instance(mContext).getDisableActivities();
	}

	/**
	 * Returns Config's feature set directly, with the same lack of stored override as the list
	 * getters around it.
	 */
	public Set<String> getSettingsFeatures() {
		return Config.instance(mContext).getSettingsFeatures();
	}

	/**
	 * Plain pass-through to Config; whether the paths are used may depend on includeAssets, which
	 * reads Config as well.
	 */
	public List<String> getAssetsPath() {
		return Config.instance(mContext).getAssetsPath();
	}
}
