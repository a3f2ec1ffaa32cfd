/*
 * Builds a list of diagnostic entries and shows it in a ListView through CustomList. The entries
 * cover device ID, client app info, optional persisted settings, last known location, active
 * network and Wi-Fi band, and build version. Each entry is a CustomItem made by addText, and its
 * boolean picks the correct or wrong icon. buildData clears items_list, refills it and sets a
 * fresh adapter; it runs from onCreate and again from every onResume. Tapping a row shows that
 * row's text in a long toast and logs it.
 */
package com.samsung.dct.sta.ui;

import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.proxy.WifiManagerProxy;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.analytics.AppAnalytics;
import com.samsung.dct.sta.reporting.model.AppInfo;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.DeviceUtils;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.sta.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends RMActivity {
    public final static String START_PARAM_ADVANCED = "param_advanced"; // If has this parameter with value 'true' activity will create an advanced info
	
	private final static String TAG = null;
		
	private LocationManager mLocMgr;
	private ConnectivityManager mConnMgr;
	private WifiManagerProxy mWManager;
    private boolean mAdvMode;
    private final static String NO_CONNECTED_NETWORK = "No Active Network";
    /**
     * Backing data for the list, rebuilt in place by buildData. The click listener reads it by
     * position, so it must stay in the same order as the adapter's array.
     */
    private List<CustomList.CustomItem> items_list;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.device_info);

        // Defaults to false when the extra is absent, so only a caller that sets it, such as the
        // developer settings screen, gets the advanced block.
        mAdvMode = getIntent().getBooleanExtra(START_PARAM_ADVANCED, false);
		mLocMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		mConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mWManager = WifiManagerProxy.getInstance(this);
		items_list = new ArrayList<CustomList.CustomItem>();
		ListView list = findViewById(R.id.lst_Items);
        // Data is built here only when the layout holds the list view.
        if (list != null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					showToast(items_list.get(position).mText);
				}				
    		});
			buildData();
		}
	}
		
	/**
	 * Formats one setting as prefix plus stored value; for example, prefix "\nCHANNEL: " with no
	 * stored "channel" gives "\nCHANNEL: -- no value --".
	 */
	private String addSettings(final RMSettings s, final String prefix, final String name) {
        String ret;
		if (s.hasSetting(name)) {
            ret = prefix + s.getSetting(name);
		} else {
            ret = prefix + "-- no value --"; 
        }

        return ret;
	}
	
	/**
	 * Joins several persisted settings and the report dump prefs into one entry, each prefix
	 * starting a new line. It then adds a second entry listing third-party apps; both entries get
	 * the correct icon.
	 */
	protected void buildAdvData() {
        final RMSettings set = RMSettings.getInstance(this);

        String text = "";
        text += addSettings(set, "CHANNEL: ", "channel");
    	text += addSettings(set, "\nGOOGLE ACCOUNT: ", "googleAccount");
    	text += addSettings(set, "\nCOMPLIANCE INTERVAL: ", "compliance_interval");
    	text += addSettings(set, "\nFORCE 5Ghz WI-FI: ", "force_5ghz_wifi");
    	text += addSettings(set, "\nLOCATION TIMEOUT: ", "location_timeout");
        text += addSettings(set, "\nSERVER IP-PORT: ", "server_ip_port");
        text += addSettings(set, "\nLAST SSID: ", "networkLastSSID");
		
        final String reportLocation = FileUtils.getStringFromPrefs(this, "report_path");
        final boolean isEncode = FileUtils.getBoolFromPrefs(this, "encoded");
        text += "\nREPORT DUMP INFO - path: " + reportLocation + "\ndump encoded reports: " + isEncode;

        addText("RETAILMODE PERSISTENCE SETTINGS: ", text, true);

		text = addSettings(set, "", "non-systemapps");
		// The stored list is separated by semicolons, so "a;b" becomes two lines, one app per
		// line.
		text = text.replaceAll(";", "\n");
		addText("THIRD PARTY APPS: ", text, true);
		
	}
	
	protected void buildData() {
		 // Clearing first stops the repeated calls from onResume from piling up duplicate entries.
		 items_list.clear();
		
		final String id = DeviceUtils.getDeviceID(this);
	   	// An empty ID counts as missing and gets the wrong icon.
	   	if (id != null && id.length() > 0) {
			addText("DEVICE ID:", id, true);	    		
   		} else {
			addText("DEVICE ID:", "-- NOT FOUND --", false);
		}
		
    	// If the client package is not found, the stack trace is printed and no entry is added for
    	// it.
    	try {
	    	final AppInfo info = AppAnalytics.getRetailModeAppInfo(this);
	    	addText("RETAIL MODE CLIENT APP: ", info.toString(), info != null);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();    		
    	}
    	
    	if (mAdvMode) {
    		buildAdvData();
    	}
    	
    	// Always marked correct, even when getGPSLocation returns "UNKNOWN".
    	addText("LAST KNOWN LATITUDE & LONGITUDE: ", getGPSLocation(), true);

    	final String connInfo = getConnectionInfo();
		// getConnectionInfo returns this exact constant both when there is no active network and
		// when the lookup throws, so an equality check covers both cases.
		if (connInfo.equals(NO_CONNECTED_NETWORK)) {
			addText("CONNECTION INFO: ", connInfo, false);
		} else {			
			String connTxt = "Active Network: " + connInfo;

			connTxt += "\nConnected Wi-fi frequency: ";
			if (WifiManagerProxy.isWifiConnected(this)) {
				connTxt += String.valueOf(WifiManagerProxy.getActiveConnectionFrequency(this));
			} else {
				connTxt += "NO ACTIVE WIFI CONNECTION";
			}
			
	    	addText("CONNECTION INFO: ", connTxt, true);
		}
    
		if (mWManager.isDualBandSupported()) {
			addText("WI-FI DUAL BAND:", "-- Supported --", true);
	   	} else {
	   		addText("WI-FI DUAL BAND:", "-- not Supported --", false);
	   	}
    
	   	// Frequency band: 0 = auto, 1 = 5 GHz only, 2 = 2 GHz only
	   	final int freq = mWManager.getFrequencyBand();
		// Only these three band values add an entry; any other value adds none.
		if (freq == WifiManager.WIFI_FREQUENCY_BAND_AUTO) {
			addText("WI-FI FREQUENCY BAND", "AUTO ", true);
		} else if (freq == WifiManager.WIFI_FREQUENCY_BAND_2GHZ){
			// Only 2 GHz-only gets the wrong icon; auto and 5 GHz show the correct one.
			addText("WI-FI FREQUENCY BAND", "2 Ghz only", false);
		} else if (freq == WifiManager.WIFI_FREQUENCY_BAND_5GHZ){
			addText("WI-FI FREQUENCY BAND", "5 Ghz only", true);
		}
		addText("BUILD INFORMATION", "Build SDK: " + Build.VERSION.SDK_INT + "\nBuild Version: " + Build.VERSION.RELEASE + "\nCODENAME: " +Build.VERSION.CODENAME, true);
		
		// CustomList takes an array, so the list is copied and a new adapter replaces the old one
		// on every call.
		final CustomList.CustomItem[] itemArray = items_list.toArray(new CustomList.CustomItem[items_list.size()]);
		final CustomList adapter = new CustomList(this, itemArray);
		final ListView listView = findViewById(R.id.lst_Items);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
	}
	
	private void addText(final String title, final String txt, final boolean correct) {
		final CustomList.CustomItem item = new CustomList.CustomItem();
		item.mText = txt;
		item.mTitle = title;
		item.mImageId = correct ? R.drawable.correct : R.drawable.wrong;
		items_list.add(item);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		buildData();
	}
	
	/**
	 * Asks for the best enabled provider at coarse accuracy and reads its last known fix. The
	 * result stays "UNKNOWN" when there is no fix or when any step throws.
	 */
	private String getGPSLocation() {
		String text = "UNKNOWN";
		try {
			final Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_COARSE);
			final String provider = mLocMgr.getBestProvider(crit, true);
			final Location loc = mLocMgr.getLastKnownLocation(provider);
			if (loc != null) {
				// The leading newline puts latitude and longitude on their own lines under the
				// entry title.
				text = "\nLatitude: " +  loc.getLatitude();
				text += "\nLongitude: " +  loc.getLongitude();
			}
    	} catch (final Exception e) {}
		
		return text;
	}
	
	/**
	 * Returns the active network's type name (for example "WIFI"), or NO_CONNECTED_NETWORK when
	 * there is none or the call throws.
	 */
	private String getConnectionInfo() {
		String res = NO_CONNECTED_NETWORK;
		try {
			final NetworkInfo ni = mConnMgr.getActiveNetworkInfo();
			if (ni == null) {
				res = NO_CONNECTED_NETWORK;
			} else {
				res = ni.getTypeName();
			}
		} catch (final Exception e) {}
		
		return res;
	}
	
    /**
     * Shows the message as a long toast and also logs it at warning level.
     */
    private void showToast(final String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        Log.w(TAG, msg);
    }
}
