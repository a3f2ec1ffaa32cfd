package com.samsung.dct.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.Preference;

/**
 * The device-admin receiver (res/xml/enterprise_device_admin). Keeps Preference isAdmin in step
 * with the activation, as AdminActivity reads it.
 */
public class EnterpriseDeviceAdminReceiver extends DeviceAdminReceiver {
	private static final String LOG_TAG = "EnterpriseDeviceAdminReceiver";

	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.i(LOG_TAG, "Device admin enabled");
		Preference.getInstance(context).setAdmin(true);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.i(LOG_TAG, "Device admin disabled");
		Preference.getInstance(context).setAdmin(false);
	}
}
