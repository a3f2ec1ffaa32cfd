package com.samsung.dct.sta.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device state and identity.
 */
public class DeviceUtils {
	private static final String LOG_TAG = "DeviceUtils";

	public static boolean isConnected(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A device without a flip cover always counts as open. */
	public static boolean isCoverOpen() {
		return true;
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getAndroidID(Context ctxt) {
		return Settings.Secure.getString(ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The IMEI, or null when the device has none or it can't be read. */
	public static String getDeviceID(Context ctxt) {
		try {
			TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getDeviceID failure", e);
			return null;
		}
	}
}
