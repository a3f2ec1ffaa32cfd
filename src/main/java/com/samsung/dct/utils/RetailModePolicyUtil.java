/*
 * Applies retail-mode device restrictions through the enterprise device manager, building on the
 * helpers of EdmPolicyUtils. One pair of calls switches factory reset and power-off restrictions
 * on and off together. The power-off path checks ConfigSettings before it blocks power-off. The
 * S-Voice and multi-user toggles first skip devices whose enterprise SDK is version 2, 2.1, 2.2 or
 * 3. They change a policy only when its current state differs from the one requested. Their
 * failures are logged rather than thrown. A reflection helper builds a platform LockPatternUtils
 * object, or returns null if that fails.
 */
package com.samsung.dct.utils;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.Context;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RetailModePolicyUtil extends EdmPolicyUtils {
    private static final String LOG_TAG = RetailModePolicyUtil.class.getSimpleName();
    /**
     * Package name that allowEdgeCocktailBar disables or enables.
     */
    private static final String EDGE_COCKTAILBAR_PACKAGE = "com.samsung.android.app.cocktailbarservice";

    /**
     * Reverse of revertRetailConfig: blocks factory reset outright, while blocking power-off still
     * depends on ConfigSettings.
     */
    public static void initializeRetailConfig(Context appContext) {
        EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
        edm.getRestrictionPolicy().allowFactoryReset(false);

        // Config: Power Off Policy
        allowPowerOff(appContext, edm, false);
    }

    public static void revertRetailConfig(Context appContext) {
        EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
        edm.getRestrictionPolicy().allowFactoryReset(true);

        // Config: Power Off Policy
        allowPowerOff(appContext, edm, true);
    }

    /**
     * Convenience overload that looks up the device manager itself.
     */
    public static void allowPowerOff(Context appContext, boolean enable) {
        EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
        allowPowerOff(appContext, edm, enable);
    }

    public static void allowPowerOff(Context appContext, EnterpriseDeviceManager edm,
            boolean argEnable) {
        boolean enable = argEnable;
        // Only a disable request can be overridden. For example, argEnable=false with
        // usePowerOffRetriction() false ends up calling allowPowerOff(true), while argEnable=true
        // always passes through unchanged.
        if (!enable && !ConfigSettings.instance(appContext).usePowerOffRetriction()) {
            enable = true;
        }

        edm.getRestrictionPolicy().allowPowerOff(enable);
    }

    /**
     * The package name given to the base helper comes from StaUtils, together with a fixed array
     * of two package names.
     */
    public static void wipeRecentTasks(Context appContext, String demoPackageName) {
        EdmPolicyUtils.wipeRecentTasks(appContext, StaUtils.getRetailDemoPackageName(appContext),
                        new String[] {
                                "com.sec.android.app.launcher",
                                "com.samsung.android.app.watchmanager"
                        });
    }

    /**
     * Returns an untyped Object, so callers must check for null and call its methods by
     * reflection. Any of the caught lookup or construction failures is logged and yields null.
     */
    public static Object getLockPatternUtils(Context appContext) {
        Object lockPatternUtils = null;

        try {
            Class<?> lockPatternUtilsClass = Class
                    .forName("com.android.internal.widget.LockPatternUtils");
            // Looks up the public constructor that takes a single Context.
            Constructor<?> ct = lockPatternUtilsClass.getConstructor(new Class[] {
                    Context.class
            });
            lockPatternUtils = ct.newInstance(appContext);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Unable to find constructor for LockPatternUtils", e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Unable to find class LockPatternUtils", e);
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "Unable to instantiate LockPatternUtils", e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Unable to access LockPatternUtils", e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Illegal arguments LockPatternUtils", e);
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "unable to invocate LockPatternUtils", e);
        }

        return lockPatternUtils;
    }
    
    /**
     * Failures never reach the caller: the inner catches log security and unsupported-operation
     * errors, and the outer catch logs any other Exception.
     */
    public static void allowSVoice(Context appContext, boolean allow) {
        try {
            // S-Voice Settings
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
       
            EnterpriseSdkVersion sdk_ver = edm.getEnterpriseSdkVer();
            // The S-Voice restriction API is treated as unavailable on these four SDK versions, so
            // the method returns without changing anything.
            if (sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3) {
                Log.d(LOG_TAG, "SVoice enable/disabled API is not supported");
                return;
            }
            
            try {
                Log.t(LOG_TAG, "Enable/Disable SVoice");
                boolean isAllowed = edm.getRestrictionPolicy().isSVoiceAllowed();
                Log.d(LOG_TAG, "SVoice allowed? - " + isAllowed);
                
                // The policy is written only when it differs from what is requested, so a repeated
                // call with the same value causes no policy write.
                if (isAllowed != allow) {
                    if (edm.getRestrictionPolicy().allowSVoice(allow)) {
                        Log.d(LOG_TAG, "Updated SVoice allow/disallow - " + allow);
                    } else {
                        Log.e(LOG_TAG, "Failed to update SVoice restriction - " + allow);
                    }
                }
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "SecurityException: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow S-Voice failure", e);
        }
    }
    
    /**
     * Same structure as allowSVoice, with one extra step: devices that report no multi-user
     * support are left unchanged.
     */
    public static void allowMultiUser(Context appContext, boolean allowMultiUser) {
        
        Log.t(LOG_TAG, "Enable/Disable multi users");
        try {
            // Enable/Disable Multi Users
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);

            EnterpriseSdkVersion sdk_ver = edm.getEnterpriseSdkVer();
            if (sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ||
                    sdk_ver == EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3) {
                Log.d(LOG_TAG, "Multi usermode API are not supported");
                return;
            }
            
            try {
                MultiUserManager mum = MultiUserManager.getInstance(appContext);
                // When multiple users are unsupported, this only logs, and the allow/disallow call
                // is never made.
                if (!mum.multipleUsersSupported()) {
                    Log.d(LOG_TAG, "Multiple users not supported");
                } else {
                    boolean isAllowed = mum.multipleUsersAllowed();
                    Log.d(LOG_TAG, "Multiple users allowed? - " + isAllowed);
                    
                    if (isAllowed != allowMultiUser) {
                        if (mum.allowMultipleUsers(allowMultiUser)) {
                            Log.d(LOG_TAG, "Updated Multiple users allow/disallow - " + allowMultiUser);
                        } else {
                            Log.e(LOG_TAG, "Failed to update Multiple users restriction - " + allowMultiUser);
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "SecurityException: " + e);
            } catch (UnsupportedOperationException e) {
                Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Allow/Disallow Multi-users failure", e);
        }
    }
    
    /**
     * Disables the package when enable is false and re-enables it when true, using the base-class
     * helpers. It does nothing when no device manager is returned.
     */
    public static void allowEdgeCocktailBar(Context appContext, boolean enable) {
        Log.i(LOG_TAG, "allowEdgeCocktailBar - " + enable);
        
        // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. Without it,
        // a missing policy method would propagate out of this method.
        try {
            EnterpriseDeviceManager edm = getEnterpriseDeviceManager(appContext);
            if (edm != null) {
                ApplicationPolicy appPolicy = edm.getApplicationPolicy();
                if (!enable) {
                    disableApp(appPolicy, EDGE_COCKTAILBAR_PACKAGE);
                } else {
                    enableApp(appPolicy, EDGE_COCKTAILBAR_PACKAGE);
                }
            }
        } catch(NoSuchMethodError e) {
            Log.e(LOG_TAG, "allowNoteEdgeCoctailBar is not supported");
        } catch (Exception e) {
            Log.e(LOG_TAG, "allowNoteEdgeCoctailBar.Exception - " + e);
        }
    }
}
