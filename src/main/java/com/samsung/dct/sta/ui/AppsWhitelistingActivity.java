package com.samsung.dct.sta.ui;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.apps.AppsManager;
import com.samsung.dct.sta.ui.CheckedTextList.CheckedTextInfo;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.Log;

import java.util.Map;
import java.util.Set;

/**
 * Activity UI for the uninstallation white listing of third party applications installed via the known
 * retailer stores
 *
 */
public class AppsWhitelistingActivity extends CheckedTextActivity {
    private static final String LOG_TAG = "AppsWhitelistingActivity"; //$NON-NLS-$
    
    /**
     * Constructor passing "no items" message id to the super constructor for the ui
     */
    public AppsWhitelistingActivity() {
        super(R.string.no_thirdparty_apps);
    }
    
    /**
     * Unchanged
     * @param i_oSavedInstanceState - as supplied to onCreate
     */
    @Override
    protected void onCreate(Bundle i_oSavedInstanceState) {
        super.onCreate(i_oSavedInstanceState);
    }
    
    /**
     * Obtains the installed third party applications that we know about from retailer stores
     */
    @Override
    public void generateData() {
        // Store applications mapped to whether their uninstallation is currently disabled.
        Map<String, Boolean> apps = AppsManager.getPreventUninstallStoreApps(this);
        
        // A null map produces no rows. CheckedTextActivity then shows the no third party apps
        // message.
        if(apps != null) {
            Set<String> pkgNames = apps.keySet();
            
            for(String pkg : pkgNames) {
                // Each map value must be non-null, because buildData unboxes it into the boolean
                // checked state.
                buildData(pkg, apps.get(pkg));                
            }
        }
    }

    private void buildData(String pkgName, Boolean uninstallDisabled) {
        PackageManager pm = getPackageManager();
        
        try {
            // Packages that are no longer installed are logged and skipped, so the list can be
            // shorter than the map.
            PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
            // mValue holds the package name, which onSelectionChange passes to the policy calls.
            addItem(new CheckedTextInfo(pInfo.applicationInfo.loadIcon(pm),
                                        pm.getApplicationLabel(pInfo.applicationInfo).toString(), 
                                        pInfo.packageName, 
                                        uninstallDisabled));
        } catch (NameNotFoundException e) {
            Log.e(LOG_TAG, "NameNotFoundException-", e); //$NON-NLS-$
        }
    }
    
    /**
     * Disables or enables the uninstallation of the selected application; when enabling it, the
     * force stop restriction is lifted as well.
     * 
     * @param i_nIndex - the list view item changed (index)
     * @param i_oItemName - the list view item changed (name)
     * @param i_bSelected - the selections status of the view
     */
    @Override
    public void onSelectionChange(int i_nIndex, String i_oItemName, boolean i_bSelected) {
        Log.t(LOG_TAG, String.format("[%d] - %s - %s", i_nIndex, i_oItemName, String.valueOf(i_bSelected))); //$NON-NLS-$
        
        // This lookup sits outside the try block, so an exception here is not caught by the
        // handler below.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) getSystemService(
                EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();
        
        try {
            if (i_nIndex >= items_list.size()) {
                Log.e(LOG_TAG, "Invalid item"); //$NON-NLS-$
            } else {
                // obtain the selected package id
                CheckedTextInfo itemInfo = items_list.get(i_nIndex);
                
                // A checked row means uninstallation is disabled.
                if(i_bSelected) {
                    appPolicy.setApplicationUninstallationDisabled(itemInfo.mValue);
                } else {
                    appPolicy.setApplicationUninstallationEnabled(itemInfo.mValue);
                    // Re-enabling uninstall also lifts the force stop restriction. Disabling
                    // uninstall leaves force stop as it is.
                    EdmPolicyUtils.setApplicationForceStopDisable(getApplicationContext(), itemInfo.mValue,
                            false);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e); //$NON-NLS-$
        }
    }
}
