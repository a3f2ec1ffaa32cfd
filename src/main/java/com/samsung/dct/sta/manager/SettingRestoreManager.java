/*
 * Applies the configured device settings on each demo reset and puts back the saved time settings.
 * onBackup stores only the time zone ID and the TIME_12_24 value; everything else is read from
 * ConfigSettings at restore time, so a config change takes effect on the next restore without a
 * new backup. The steps are independent; setBrightness and setScreenTimeout are public so they can
 * also be applied on their own.
 */
package com.samsung.dct.sta.manager;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.utils.Log;

import java.util.TimeZone;

/**
 * Device settings of the demo that plain Android has. onRestore applies the ConfigSettings
 * values: volume and brightness (percent of the maximum), screen timeout (seconds), rotation,
 * Bluetooth, Wi-Fi, location, sync and airplane mode off, each where its switch is on. The time
 * zone and the 12/24-hour format are saved on onBackup (preferences "setting_backup") and put
 * back with use_reset_timezone_and_format. Switches for features plain Android lacks are left
 * alone.
 */
public class SettingRestoreManager extends RestoreManager {
    private static final String LOG_TAG = "SettingRestoreManager";
    private static final String PREFS_NAME = "setting_backup";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_TIME_12_24 = "time_12_24";
    /**
     * All these streams get the same percentage on restore; other streams keep their level.
     */
    private static final int[] VOLUME_STREAMS = {
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_SYSTEM, AudioManager.STREAM_ALARM
    };
    private static SettingRestoreManager gInstance;

    public static synchronized SettingRestoreManager getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new SettingRestoreManager(context);
        }
        return gInstance;
    }

    private SettingRestoreManager(Context context) {
        super(context);
    }

    @Override
    public void onBackup() {
        // TIME_12_24 may be null when it was never set, and is then stored as null.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TIME_ZONE, TimeZone.getDefault().getID())
                .putString(KEY_TIME_12_24, Settings.System.getString(mContext.getContentResolver(),
                        Settings.System.TIME_12_24))
                .commit();
    }

    @Override
    public void onRestore() {
        ConfigSettings cfg = ConfigSettings.instance(mContext);
        ContentResolver cr = mContext.getContentResolver();

        if (cfg.useSetVolume()) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            for (int stream : VOLUME_STREAMS) {
                // Integer arithmetic truncates: with a maximum of 15 and volume 50, 15*50/100 = 7.
                // Flag 0 shows no volume UI.
                am.setStreamVolume(stream, am.getStreamMaxVolume(stream) * cfg.getVolumeValue() / 100, 0);
            }
        }
        if (cfg.useSetBrightness()) {
            setBrightness();
        }
        // Has no config switch, so every restore resets the timeout.
        setScreenTimeout();
        if (cfg.useTurnOnScreenRotation()) {
            Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        }
        if (cfg.bluetoothAlwaysOn()) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt != null && !bt.isEnabled()) {
                // Skipped when the device has no adapter or Bluetooth is already on.
                bt.enable();
            }
        }
        if (cfg.useTurnOnWifi()) {
            ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        }
        if (cfg.useTurnOnGPS()) {
            // High accuracy uses both GPS and network location.
            Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
        if (cfg.useTurnOnSync()) {
            ContentResolver.setMasterSyncAutomatically(true);
        }
        if (cfg.useResetTimezoneAndFormat()) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String timeZone = prefs.getString(KEY_TIME_ZONE, null);
            // No saved zone means onBackup never ran, so neither value is touched; the 12/24 value
            // is written even when it was saved as null.
            if (timeZone != null) {
                ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTimeZone(timeZone);
                Settings.System.putString(cr, Settings.System.TIME_12_24, prefs.getString(KEY_TIME_12_24, null));
            }
        }
        if (cfg.useResetAirplaneMode()
                && Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            // Changing the setting alone does not notify the system, so the airplane-mode-changed
            // broadcast with state false follows.
            Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", false);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Brightness in manual mode at brightness_value percent of 255.
     */
    public void setBrightness() {
        ContentResolver cr = mContext.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // E.g. brightness_value 40 gives 255*40/100 = 102; manual mode is set first so automatic
        // brightness does not override the level.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
                255 * ConfigSettings.instance(mContext).getBrightnessValue() / 100);
    }

    /**
     * screen_timeout is in seconds; the system setting is in milliseconds.
     */
    public void setScreenTimeout() {
        int seconds = ConfigSettings.instance(mContext).screenTimeout();
        Log.d(LOG_TAG, "screen timeout " + seconds + " s");
        // E.g. 30 s becomes 30000 ms; a value above about 2147483 s overflows int.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                seconds * 1000);
    }
}
