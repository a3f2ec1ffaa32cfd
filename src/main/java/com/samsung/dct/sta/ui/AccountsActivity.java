package com.samsung.dct.sta.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.accounts.DeviceAccount;
import com.samsung.dct.sta.ui.CheckedTextList.CheckedTextInfo;
import com.samsung.dct.sta.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * UI activity to allow the white listing (protection against removal) of particular accounts.
 */
public class AccountsActivity extends CheckedTextActivity {
    private static final String LOG_TAG = "AccountsActivity"; //$NON-NLS-$
    
    private DeviceAccount mDeviceAccount;
    
    /**
     * Constructor to set the "no items available" resource message id.
     */
    public AccountsActivity() {
        super(R.string.no_accounts);
    }
    
    /**
     * Unchanged (so onCreate generates the UI)
     * @param i_oSavedInstanceState - as passed to onCreate()
     */
    @Override
    protected void onCreate(Bundle i_oSavedInstanceState) {
        super.onCreate(i_oSavedInstanceState);
    }
    
    /**
     * Obtain the DAP provided accounts and generate the items accordingly.
     */
    @Override
    public void generateData() {
        // mDeviceAccount is assigned here and is read again by buildData and onSelectionChange, so
        // this method must run before either of them.
        mDeviceAccount = DeviceAccount.getInstance(this);
        mDeviceAccount.refresh();
        
        // One buildData pass runs per supported account type, so rows are grouped by type in the
        // order this list returns.
        for(String accountType: mDeviceAccount.getDAP().getSupportedAccountTypes()) {
            buildData(accountType);
        }
    }
    
    protected void buildData(String accountType) {
        AccountManager mgr = AccountManager.get(this);
        
        Account[] accounts = mgr.getAccountsByType(accountType);
        for(Account acct : accounts) {
            Drawable icon = mDeviceAccount.getDrawable(accountType);
            // A row is checked when removal of that account is not allowed. Checking it adds the
            // account to the removal black list and unchecking removes it.
            addItem(new CheckedTextInfo(icon, acct.name, accountType, !mDeviceAccount.isAccountRemovalAllowed(accountType, acct.name)));
        }
    }
    
    /**
     * Callback from the ui to alter the black list accounts according to the supplied selections. 
     * @param i_nIndex - the list item changed
     * @param i_oItemName - the name of the account row item.
     * @param i_bSelected - the new selection.
     */
    @Override
    public void onSelectionChange(int i_nIndex, String i_oItemName, boolean i_bSelected) {
        Log.t(LOG_TAG, String.format("[%d] - %s - %s", i_nIndex, i_oItemName, String.valueOf(i_bSelected))); //$NON-NLS-$
        try {
            // An index at or past the end of the list is logged and ignored.
            if (i_nIndex >= items_list.size()) {
                Log.e(LOG_TAG, "Invalid item"); //$NON-NLS-$
            } else {
                CheckedTextInfo acctInfo = items_list.get(i_nIndex);

                List<String> accountNames = new ArrayList<String>();
                // The DAP calls take a list of names, so the single account name is wrapped in a
                // one-element list. mValue holds the account type set in buildData.
                accountNames.add(i_oItemName);
                
                if(i_bSelected) {
                    mDeviceAccount.getDAP().addAccountsToRemovalBlackList(acctInfo.mValue, accountNames);
                } else {
                    mDeviceAccount.getDAP().removeAccountsFromRemovalBlackList(acctInfo.mValue, accountNames);
                }
                // Only the account type that changed is refreshed.
                mDeviceAccount.refresh(acctInfo.mValue);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e); //$NON-NLS-$
        }
    }
}
