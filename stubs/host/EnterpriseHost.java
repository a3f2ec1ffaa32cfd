// Host side (not a device part): makes the enterprise SDK stand-in the "enterprise_policy" system
// service for every context, as the device's framework does.
package host;

import android.app.SystemServiceRegistry;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import java.lang.reflect.Field;

/** Registration of the enterprise policy service; call it at start and before each test. */
public class EnterpriseHost {

    /** A fresh manager (fresh state and database) served for "enterprise_policy". */
    public static EnterpriseDeviceManager register(Context ctx) {
        final EnterpriseDeviceManager edm = new EnterpriseDeviceManager(ctx.getApplicationContext());
        try {
            Field initializing = SystemServiceRegistry.class.getDeclaredField("sInitializing");
            initializing.setAccessible(true);
            initializing.setBoolean(null, true);
            try {
                SystemServiceRegistry.registerStaticService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE,
                        EnterpriseDeviceManager.class, () -> edm);
            } finally {
                initializing.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register " + EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE, e);
        }
        return edm;
    }
}
