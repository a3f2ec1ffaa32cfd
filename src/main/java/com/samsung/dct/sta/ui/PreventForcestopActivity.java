/*
 * Lists apps, each with a toggle that turns the device policy blocking force-stop on or off.
 * generateData gets a package-to-flag map from AppsManager, with system apps included when the
 * switch is on. Each package becomes a CheckedTextInfo row through buildData(String, Boolean).
 * Toggling a row sends that row's package to EdmPolicyUtils. Toggling the switch stores the choice
 * and rebuilds the list through the inherited buildData().
 */
package com.samsung.dct.sta.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.apps.AppsManager;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.Log;

import java.util.Map;
import java.util.Set;

public class PreventForcestopActivity extends CheckedTextActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String LOG_TAG = "PreventForcestopActivity";
	
	private boolean mShowSystemApps;

	public PreventForcestopActivity() {
		super(R.string.no_thirdparty_apps);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean hideSwitch() {
		// Registers this activity as the listener of the base class's system-apps switch.
		swtShowSystemApps.setOnCheckedChangeListener(this);
		return false;
	}

	@Override
	public void generateData() {
		// A null map adds no rows.
		final Map<String, Boolean> apps = AppsManager.getPreventForcestopStoreApps(this, mShowSystemApps);	
		if (apps != null) {
			final Set<String> pkgNames = apps.keySet();
			for (String pkg : pkgNames) {
				buildData(pkg, apps.get(pkg));
		    }
		}
	}
	
	/**
	 * Packages that cannot be resolved are logged and skipped, so the list can be shorter than the
	 * map. The row's value is the package name, which onSelectionChange later hands to the policy
	 * call.
	 */
	private void buildData(final String pkgName, final Boolean prevented) {
		final PackageManager pm = getPackageManager();
		try {
		    final PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
			addItem(new CheckedTextList.CheckedTextInfo(pInfo.applicationInfo.loadIcon(pm),
					pm.getApplicationLabel(pInfo.applicationInfo).toString(),  pInfo.packageName, prevented.booleanValue()));
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "NameNotFoundException-", e);
		}
	}

	@Override
	public void onSelectionChange(final int pos, final String name, final boolean preventForcestop) {
		Log.t(LOG_TAG, String.format("[%d] - %s - %s", pos, name, String.valueOf(preventForcestop)));

		try {
			// A position past the end of items_list is logged and ignored. Any exception from the
			// policy call is logged, not thrown on.
			if (pos >= items_list.size()) {
				Log.e(LOG_TAG, "Invalid item");
			} else {
				final CheckedTextList.CheckedTextInfo itemInfo = items_list.get(pos);
				EdmPolicyUtils.setApplicationForceStopDisable(getApplicationContext(), itemInfo.mValue, preventForcestop);
			}
		} catch (final Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Stored before rebuilding because generateData reads mShowSystemApps.
		mShowSystemApps = isChecked;

		buildData();
	}
}
