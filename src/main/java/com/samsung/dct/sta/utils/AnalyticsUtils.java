package com.samsung.dct.sta.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device facts recorded for reporting.
 */
public class AnalyticsUtils {

	/** The names of the device's Google accounts joined by ",", or "" when there is none. */
	public static String getGoogleAccounts(Context ctxt) {
		List<String> names = new ArrayList<String>();
		for (Account account : AccountManager.get(ctxt).getAccountsByType("com.google")) {
			names.add(account.name);
		}
		return TextUtils.join(",", names);
	}
}
