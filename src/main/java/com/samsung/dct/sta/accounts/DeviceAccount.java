package com.samsung.dct.sta.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.enterprise.DeviceAccountPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's accounts per type and which of them are on the enterprise removal black list, as
 * read at the last refresh.
 */
public class DeviceAccount {
	private static DeviceAccount sInstance = null;

	private final Context mContext;
	/** Per account type, the names of its device accounts whose removal is blocked. */
	private final Map<String, Set<String>> mBlocked = new HashMap<String, Set<String>>();

	public static synchronized DeviceAccount getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new DeviceAccount(context.getApplicationContext());
		}
		return sInstance;
	}

	private DeviceAccount(final Context appContext) {
		mContext = appContext;
	}

	public DeviceAccountPolicy getDAP() {
		final EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
		return edm.getDeviceAccountPolicy();
	}

	/**
	 * Reads every supported account type again.
	 */
	public void refresh() {
		mBlocked.clear();
		for (String type : getDAP().getSupportedAccountTypes()) {
			refresh(type);
		}
	}

	public void refresh(final String type) {
		final List<String> blackList = getDAP().getAccountsFromRemovalBlackList(type);
		final Set<String> blocked = new HashSet<String>();
		for (Account account : AccountManager.get(mContext).getAccountsByType(type)) {
			if (blackList.contains(account.name)) {
				blocked.add(account.name);
			}
		}
		mBlocked.put(type, blocked);
	}

	/**
	 * The icon of the authenticator of that account type, or null.
	 */
	public Drawable getDrawable(final String type) {
		for (AuthenticatorDescription desc : AccountManager.get(mContext).getAuthenticatorTypes()) {
			if (desc.type.equals(type)) {
				return mContext.getPackageManager().getDrawable(desc.packageName, desc.iconId, null);
			}
		}
		return null;
	}

	public boolean isAccountRemovalAllowed(final String type, final String name) {
		final Set<String> blocked = mBlocked.get(type);
		return blocked == null || !blocked.contains(name);
	}
}
