package com.samsung.dct.sta.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.proxy.WifiManagerProxy;

import com.samsung.dct.utils.Log;

import java.util.List;

/**
 * Picks the Wi-Fi frequency band from the connection state and the force-5 GHz setting. Every band
 * change goes through WifiManagerProxy.setFrequencyBand.
 */
public class EventHandler {
	private static final String LOG_TAG = EventListener.class.getName();

	public static boolean isWifiConnected(Context appContext) {
		ConnectivityManager conManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo.isConnected();
	}

	/**
	 * Returns the MHz frequency of the scan entry matching both SSID and BSSID. If several match,
	 * the last one wins. Returns 0 when nothing matches or the list is empty or null.
	 */
	private static int getConnectionFrequency(String ssid, String bssid, List<ScanResult> scanResult) {
		int frequency = 0;
		ScanResult sr;
		for (int i = 0; scanResult != null && i < scanResult.size(); i++) {
			sr = scanResult.get(i);
			if (ssid.equals(sr.SSID) && bssid.equals(sr.BSSID)) {
				frequency = sr.frequency; // in MHz
			}
		}
		return frequency;
	}

	public static void handleWifiStateChange(Context appContext, boolean force5GhzBand) {
		WifiManagerProxy wifiProxy = WifiManagerProxy.getInstance(appContext);
		int currFreqBand = wifiProxy.getFrequencyBand();
		// A band pinned to 2 GHz is left as is, so only AUTO or 5 GHz are ever changed here.
		if (currFreqBand == WifiManager.WIFI_FREQUENCY_BAND_2GHZ) {
			Log.d(LOG_TAG, "Do not switch to 5 GHz if not auto.");
			return;
		}

		// While disconnected the band goes back to AUTO, so a 5 GHz setting does not limit which
		// networks can be joined.
		if (!isWifiConnected(appContext)) {
			wifiProxy.setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_AUTO, true);
			Log.d(LOG_TAG, "Wifi not connected. Switching to AUTO frequency band");
			return;
		}

		//
		// Get the connected Wifi link speed
		//
		WifiManager wifiMgr = wifiProxy.getWifiManager();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo == null) {
			wifiProxy.setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_AUTO, true);
			Log.d(LOG_TAG, "Unable to fetch Wifi info. Switching to AUTO frequency band");
			return;
		}

		if (!force5GhzBand) {
			// If the frequency band was previously set to 5Ghz, reset it as Auto.
			wifiProxy.setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_AUTO, true);
			Log.d(LOG_TAG, "DO NOT Force to use 5Ghz frequency band. Switching as AUTO (in case it was earlier set as 5Ghz)");
			return;
		}

		Log.i(LOG_TAG, "Force to use 5Ghz frequency band");
		// This check comes after the force5GhzBand test, so a 5 GHz setting is still reset to AUTO
		// when forcing is off.
		if (currFreqBand == WifiManager.WIFI_FREQUENCY_BAND_5GHZ) {
			Log.d(LOG_TAG, "Current frequency band is 5 Ghz. No need to switch.");
			return;
		}

		// Link speeds are reported in Mbps.
		Log.i(LOG_TAG, String.format("Connected Wifi link speed - %d Mbps", wifiInfo.getLinkSpeed()));
		// The platform reports SSIDs in double quotes. They are stripped so the name compares
		// equal to ScanResult.SSID.
		String ssid = wifiInfo.getSSID().replaceAll("\"", ""); // Remove surrounding quotes
		String bssid = wifiInfo.getBSSID();

		//
		// Get the frequency of the current connection.
		//
		int frequency = WifiManagerProxy.getActiveConnectionFrequency(appContext);
		String searchStr = "mFrequency:";
		String wifiInfoText = wifiInfo.toString();
		// Reads the frequency from the WifiInfo text. "mFrequency: 5180 ..." or "mFrequency:
		// 5180,..." both give 5180. The proxy value is overridden only when the field is present.
		int idx = wifiInfoText.indexOf(searchStr);
		if (idx > 0) {
			idx += searchStr.length();
			wifiInfoText = wifiInfoText.substring(idx).trim();
			idx = wifiInfoText.indexOf(" ");
			if (idx > 0) {
				wifiInfoText = wifiInfoText.substring(0, idx);
			}
			idx = wifiInfoText.indexOf(",");
			if (idx > 0) {
				wifiInfoText = wifiInfoText.substring(0, idx);
			}

			// Now the wifiInfoText should have the frequency.
			frequency = Integer.valueOf(wifiInfoText).intValue(); // in MHz
		}

		// Fall back to the scan results when the frequency is still unknown.
		List<android.net.wifi.ScanResult> scanResult = null;
		// 0 means neither source gave a frequency.
		if (frequency == 0) {
			scanResult = wifiProxy.getScanResults();
			frequency = getConnectionFrequency(ssid, bssid, scanResult);
		}

		// Calculate the frequency and frequency band.
		Log.d(LOG_TAG, String.format("Connected Wifi link speed - %d MHz", frequency));
		// Integer division: 2412 / 1000 = 2 goes to the scan lookup, and 5180 / 1000 = 5 switches
		// directly. An unknown frequency of 0 also takes the lookup path.
		if (frequency / 1000 < 5) { // The input has to be in GHz.
			if (scanResult == null) {
				scanResult = wifiProxy.getScanResults();
			}
			if (scanResult != null) {
				// Look up the scan results for the same SSID on a band above 2 GHz
				ScanResult sr;
				for (int i = 0; i < scanResult.size(); i++) {
					sr = scanResult.get(i);
					// Any entry with the same SSID at 3000 MHz or above counts, whatever its
					// BSSID. The first match switches the band and stops the loop.
					if (ssid.equals(sr.SSID) && (sr.frequency / 1000 > 2)) {
						Log.d(LOG_TAG, "Switching to 5 Ghz frequency band");
						wifiProxy.setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_5GHZ, true);
						break;
					}
				}
			}
		} else {
			Log.d(LOG_TAG, "Switching to 5 Ghz frequency band");
			wifiProxy.setFrequencyBand(WifiManager.WIFI_FREQUENCY_BAND_5GHZ, true);
		}
	}
}
