/*
 * Checks who may turn the home key off through DataShareService's IDataShare binder. The test
 * binds the service directly and changes the calling uid seen by the binder. It sends request code
 * 1 with enable set to false. A stranger app's uid must get a SecurityException and leave the key
 * enabled. The content's shop uid must turn the key off, which is read back from the restriction
 * policy.
 */
package com.samsung.dct.sta.experience;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.dct.host.Host;
import com.samsung.dct.sta.service.DemoDevice;
import com.samsung.retailagent.experience.IDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Apps of the content may turn the home key off through DataShareService; no other app may. */
@RunWith(RobolectricTestRunner.class)
public class DataShareTest {

    @Test
    public void contentAppDisablesTheHomeKeyOthersAreRefused() throws Exception {
        Application app = DemoDevice.installed();
        DemoDevice.addApp(app, "com.example.stranger", 10300);
        // The bind intent carries the interface name as its action and names the service class
        // outright, so onBind gets the same intent a client would send.
        Intent bind = new Intent("com.samsung.retailagent.experience.IDataShare").setClass(app, DataShareService.class);
        IDataShare share = IDataShare.Stub.asInterface(
                Robolectric.buildService(DataShareService.class, bind).create().get().onBind(bind));
        Bundle off = new Bundle();
        off.putBoolean("enable", false);

        // Binder.getCallingUid now reports 10300, the uid registered for the stranger app above.
        ShadowBinder.setCallingUid(10300);
        try {
            share.sendData(1, off);
            fail("a stranger turned the home key off");
        } catch (SecurityException expected) {
        }
        // The key is checked after the exception to show the refused call changed nothing.
        assertTrue(Host.edm.getRestrictionPolicy().isHomeKeyEnabled());

        ShadowBinder.setCallingUid(DemoDevice.SHOP_UID);
        share.sendData(1, off);
        assertFalse(Host.edm.getRestrictionPolicy().isHomeKeyEnabled());
    }
}
