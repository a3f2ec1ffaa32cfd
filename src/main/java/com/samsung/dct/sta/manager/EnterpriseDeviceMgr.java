package com.samsung.dct.sta.manager;

import android.content.ComponentName;
import android.content.Context;

import com.samsung.dct.receivers.EnterpriseDeviceAdminReceiver;
import com.samsung.dct.utils.StaUtils;

/**
 * This app's device-admin handling through the enterprise SDK.
 */
public class EnterpriseDeviceMgr {
	private final Context mContext;

	public EnterpriseDeviceMgr(final Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Makes this app's admin removable and deactivates it.
	 */
	public void removeActiveAdmin() {
		StaUtils.removeAdmin(mContext, new ComponentName(mContext, EnterpriseDeviceAdminReceiver.class));
	}
}
