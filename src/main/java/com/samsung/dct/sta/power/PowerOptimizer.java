package com.samsung.dct.sta.power;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.manager.SettingRestoreManager;
import com.samsung.dct.utils.Log;

/**
 * Power-save mode for the unattended demo loop: the screen brightness drops to a low level, and
 * goes back to the configured brightness (SettingRestoreManager) for a user session. Nothing is
 * changed when use_set_brightness is off.
 */
public class PowerOptimizer {
    private static final String LOG_TAG = "PowerOptimizer";
    /** Lowest usable screen brightness, of 255. */
    private static final int POWER_SAVE_BRIGHTNESS = 10;

    private final Context mContext;
    private final SettingRestoreManager mSettingManager;

    public PowerOptimizer(Context context, SettingRestoreManager settingManager) {
        mContext = context.getApplicationContext();
        mSettingManager = settingManager;
    }

    public void setPowerSaveMode(boolean enabled) {
        if (!ConfigSettings.instance(mContext).useSetBrightness()) {
            return;
        }
        Log.d(LOG_TAG, "power save mode " + enabled);
        if (enabled) {
            ContentResolver cr = mContext.getContentResolver();
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, POWER_SAVE_BRIGHTNESS);
        } else {
            mSettingManager.setBrightness();
        }
    }
}
