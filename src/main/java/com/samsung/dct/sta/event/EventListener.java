package com.samsung.dct.sta.event;

import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.samsung.dct.sta.StaServiceClient;
import com.samsung.dct.sta.analytics.AnalyticsHandlerThread;
import com.samsung.dct.sta.analytics.AnalyticsIntentService;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.ui.DownloaderActivity;
import com.samsung.dct.sta.utils.DeviceUtils;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;

/**
 * Handles the following broadcasts:
 *         - BOOT_COMPLETED / PACKAGE_ADDED
 *         - PACKAGE_REPLACED
 *         - CONNECTIVITY_ACTION
 *         - NETWORK_STATE_CHANGED_ACTION
 */
public class EventListener extends BroadcastReceiver {
	private static final String LOG_TAG = EventListener.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// PACKAGE_ADDED takes the same path as boot, but only a boot counts in "pref_reboots".
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.i(LOG_TAG, "ACTION_BOOT_COMPLETED");

			// start StaService
			Intent staServiceIntent = new Intent(context, StaService.class);
			context.startService(staServiceIntent);

			// initialise the StaService client
			StaServiceClient.getInstance(context);

			//Increment the count of reboots.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				int reboots = FileUtils.getIntFromPrefs(context, "pref_reboots") + 1;
				FileUtils.putIntInPrefs(context, "pref_reboots", reboots);
			}
		}
		else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// PACKAGE_REPLACED arrives for every package, with data "package:<name>". Only this
			// package's own name gets past this check.
			if (context.getPackageName().equals(intent.getData().getSchemeSpecificPart()))
			{
				Log.i(LOG_TAG, "ACTION_PACKAGE_REPLACED");

				// start StaService
				Intent staServiceIntent = new Intent(context, StaService.class);
				staServiceIntent.putExtra("isPackageReplaced", "true");
				context.startService(staServiceIntent);

				// initialise the StaService client
				StaServiceClient.getInstance(context);

				// launch DownloaderActivity
				Intent actIntent = new Intent(context, DownloaderActivity.class);
				// A receiver context has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(actIntent);
			}
		}
		else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.i(LOG_TAG, "ConnectivityManager.CONNECTIVITY_ACTION");

			// turn on auto-time setting if the network is connected
			if (DeviceUtils.isConnected(context)) {
				// Any failure in the enterprise policy calls is logged and does not stop the
				// analytics start below.
				try {
					EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
					DateTimePolicy dtPolicy = edm.getDateTimePolicy();

					// Order matters here. Changes must be enabled before automatic time can be
					// set, and they are blocked again afterwards unless the configuration allows
					// them.
					dtPolicy.setDateTimeChangeEnabled(true); // necessary so that the automatic time setting can be turned on
					dtPolicy.setAutomaticTime(true);
					dtPolicy.getAutomaticTime();

					// block date and time changes again unless the configuration allows them
					if (!ConfigSettings.instance(context).allowChangeDateAndTime()) {
						dtPolicy.setDateTimeChangeEnabled(false); // control the setting and block changes
					}
				} catch (Throwable t) {
					Log.e(LOG_TAG, "get EDM Failure.", t);
				}

				// Analytics are sent only on connect and only once log collection has started.
				if (AnalyticsHandlerThread.isLogCollectionStarted()) {
					Log.i(LOG_TAG, "Network connected. Start AnalyticsIntentService");
					Intent analyticsIntent = new Intent(context, AnalyticsIntentService.class);
					analyticsIntent.putExtra("extra_report_type", "analytics");
					context.startService(analyticsIntent);
				}
			}
		}
		else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			Log.i(LOG_TAG, "NETWORK_STATE_CHANGED_ACTION");
			// Runs on every Wi-Fi network state change, including disconnects, which reset the
			// band to AUTO.
			EventHandler.handleWifiStateChange(context, ConfigSettings.instance(context).getForce5GhzWifi());
		}
	}
}
