/*
 * Boots the service with a content config that lists one account pattern, then checks the account
 * removal blacklist in the enterprise policy. The name in the pattern is a regular expression, and
 * it applies only to accounts of the given type. An account that matches and is added after boot
 * is blacklisted as well once Host.idle has run.
 */
package com.samsung.dct.sta.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.enterprise.DeviceAccountPolicy;

import com.samsung.dct.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The content config's store accounts: StaService blocks their removal in the enterprise database. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountsTest {
    private static final String GOOGLE = "com.google";

    @Test
    public void accountPatternBlocksRemovalOfTheMatchingAccountsOnly() {
        Application app = Host.prepare();
        Boot.config(app, "<accounts><account type=\"" + GOOGLE + "\" name=\".*@shop\\.example\\.com\"/></accounts>");
        AccountManager am = AccountManager.get(app);
        // Three accounts: a match, a different name of the same type, and the matching name under
        // another type.
        shadowOf(am).addAccount(new Account("demo@shop.example.com", GOOGLE));
        shadowOf(am).addAccount(new Account("owner@gmail.com", GOOGLE));
        shadowOf(am).addAccount(new Account("demo@shop.example.com", "com.example.mail"));

        Boot.boot(app);

        DeviceAccountPolicy policy = Host.edm.getDeviceAccountPolicy();
        // Only the account that matches both type and name is blocked; the other type's list stays
        // empty.
        assertEquals(Collections.singletonList("demo@shop.example.com"), policy.getAccountsFromRemovalBlackList(GOOGLE));
        assertEquals(Collections.emptyList(), policy.getAccountsFromRemovalBlackList("com.example.mail"));

        // a store account added later is blocked too
        shadowOf(am).addAccount(new Account("tablet@shop.example.com", GOOGLE));
        // Lets the service react to the account change before the list is read.
        Host.idle();
        // Compared as sets because the order of the two entries is not checked.
        assertEquals(new HashSet<String>(Arrays.asList("demo@shop.example.com", "tablet@shop.example.com")),
                new HashSet<String>(policy.getAccountsFromRemovalBlackList(GOOGLE)));
    }
}
