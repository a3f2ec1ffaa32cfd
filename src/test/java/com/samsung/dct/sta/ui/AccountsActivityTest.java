/*
 * Opens the accounts screen from the store menu and checks which accounts it lists and ticks, and
 * what clicks change. An account is listed only if its type has a registered authenticator. A tick
 * mirrors membership in the removal blacklist, and clicking a row adds the account to the list or
 * removes it. With no accounts the screen shows a status text.
 */
package com.samsung.dct.sta.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.app.enterprise.DeviceAccountPolicy;
import android.widget.CheckedTextView;

import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accounts screen of the store menu: device accounts protected against removal. */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {
    /**
     * Account type of the one registered authenticator; only accounts of this type are listed.
     */
    private static final String STORE = "com.example.store";

    private Application app;
    private DeviceAccountPolicy dap;

    @Before
    public void setUp() {
        app = Host.prepare();
        // Policy read back after clicks to see what the screen wrote.
        dap = Host.edm.getDeviceAccountPolicy();
    }

    /** The store's authenticator, with its icon. */
    private void addStoreAuthenticator() {
        // The arguments are type, package, label id 0, the R.drawable.correct icon, small icon id
        // 0 and preferences id 0.
        shadowOf(AccountManager.get(app)).addAuthenticator(
                new AuthenticatorDescription(STORE, app.getPackageName(), 0, R.drawable.correct, 0, 0));
    }

    private AccountsActivity open() {
        // setup runs the menu up to resumed; the tap on the "configure_accounts" entry must start
        // AccountsActivity, which Screens.next returns.
        DcaMainActivity menu = Robolectric.buildActivity(DcaMainActivity.class).setup().get();
        Screens.tap(menu, "configure_accounts");
        return Screens.next(menu, AccountsActivity.class);
    }

    @Test
    public void listsTheAccountsOfSupportedTypesAndTicksSetTheRemovalBlackList() {
        addStoreAuthenticator();
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@store.com", STORE));
        shadowOf(AccountManager.get(app)).addAccount(new Account("b@store.com", STORE));
        // This type has no authenticator, so the account is not listed and there are two rows.
        shadowOf(AccountManager.get(app)).addAccount(new Account("c@other.com", "com.example.unsupported"));
        // Blacklisted beforehand so that its row starts ticked.
        dap.addAccountsToRemovalBlackList(STORE, Collections.singletonList("b@store.com"));

        AccountsActivity screen = open();

        List<CheckedTextView> rows = Screens.rows(screen);
        assertEquals(2, rows.size());
        assertEquals("a@store.com", rows.get(0).getText().toString());
        assertFalse(rows.get(0).isChecked());
        assertEquals("b@store.com", rows.get(1).getText().toString());
        assertTrue(rows.get(1).isChecked());

        rows.get(0).performClick();
        // Ticking "a" appends it after the already listed "b".
        assertEquals(Arrays.asList("b@store.com", "a@store.com"), dap.getAccountsFromRemovalBlackList(STORE));
        rows.get(1).performClick();
        // Unticking "b" removes only "b".
        assertEquals(Arrays.asList("a@store.com"), dap.getAccountsFromRemovalBlackList(STORE));
    }

    @Test
    public void withNoAccountsSaysSo() {
        addStoreAuthenticator();

        AccountsActivity screen = open();

        assertTrue(Screens.rows(screen).isEmpty());
        assertEquals("No accounts", Screens.status(screen));
    }
}
