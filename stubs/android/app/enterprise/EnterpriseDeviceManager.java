// Host stand-in for the device maker's enterprise SDK: the policy manager that the device serves
// as the "enterprise_policy" system service (registered by host.EnterpriseHost).
package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.samsung.dct.sta.service.EnterpriseDBAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the policies and keeps the admin state. A new manager is a freshly set-up device: it
 * creates the SDK database (ADMIN_INFO, AccountBlackWhiteList) empty at EnterpriseDBAdapter.DB_PATH
 * in the app's data dir. Active admins are the ADMIN_INFO rows plus the framework's active admins.
 */
public class EnterpriseDeviceManager {
    public static final String ENTERPRISE_POLICY_SERVICE = "enterprise_policy";

    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_2,
        ENTERPRISE_SDK_VERSION_2_1,
        ENTERPRISE_SDK_VERSION_2_2,
        ENTERPRISE_SDK_VERSION_3,
        ENTERPRISE_SDK_VERSION_4,
        ENTERPRISE_SDK_VERSION_4_0_1,
        ENTERPRISE_SDK_VERSION_4_1,
        ENTERPRISE_SDK_VERSION_5,
        ENTERPRISE_SDK_VERSION_5_1,
        ENTERPRISE_SDK_VERSION_5_2
    }

    private final Context mContext;
    private final SQLiteDatabase mDb;
    private final ApplicationPolicy mApplicationPolicy;
    private final RestrictionPolicy mRestrictionPolicy = new RestrictionPolicy();
    private final MiscPolicy mMiscPolicy = new MiscPolicy();
    private final DateTimePolicy mDateTimePolicy;
    private final DeviceAccountPolicy mDeviceAccountPolicy;
    private final KioskMode mKioskMode = new KioskMode();
    private final MultiUserManager mMultiUserManager = new MultiUserManager();
    /** Package name to "admin may be deactivated"; absent means removable. */
    private final Map<String, Boolean> mAdminRemovable = new HashMap<String, Boolean>();

    public EnterpriseDeviceManager(Context context) {
        mContext = context;
        File dbFile = new File(context.getApplicationInfo().dataDir, EnterpriseDBAdapter.DB_PATH);
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase.deleteDatabase(dbFile);
        mDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        mDb.execSQL("CREATE TABLE ADMIN_INFO (adminUid INTEGER, adminName TEXT)");
        mDb.execSQL("CREATE TABLE AccountBlackWhiteList (adminUid INTEGER, type TEXT, name TEXT, listType TEXT)");
        mApplicationPolicy = new ApplicationPolicy(context);
        mDateTimePolicy = new DateTimePolicy(context);
        mDeviceAccountPolicy = new DeviceAccountPolicy(context, mDb);
    }

    /** The newest version: every version switch in the agent takes its newest path. */
    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_2;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return mApplicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return mRestrictionPolicy;
    }

    public MiscPolicy getMiscPolicy() {
        return mMiscPolicy;
    }

    public DateTimePolicy getDateTimePolicy() {
        return mDateTimePolicy;
    }

    public DeviceAccountPolicy getDeviceAccountPolicy() {
        return mDeviceAccountPolicy;
    }

    /** Reached by KioskMode.getInstance. */
    public KioskMode getKioskMode() {
        return mKioskMode;
    }

    /** Reached by MultiUserManager.getInstance. */
    public MultiUserManager getMultiUserManager() {
        return mMultiUserManager;
    }

    public void reboot(String reason) {
        ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).reboot(reason);
    }

    public synchronized boolean getAdminRemovable() {
        return isAdminRemovable(mContext.getPackageName());
    }

    public boolean setAdminRemovable(boolean removable) {
        return setAdminRemovable(removable, mContext.getPackageName());
    }

    public synchronized boolean setAdminRemovable(boolean removable, String packageName) {
        mAdminRemovable.put(packageName, removable);
        return true;
    }

    private boolean isAdminRemovable(String packageName) {
        Boolean removable = mAdminRemovable.get(packageName);
        return removable == null || removable;
    }

    public synchronized boolean isAdminActive(ComponentName admin) {
        if (getDevicePolicyManager().isAdminActive(admin)) {
            return true;
        }
        Cursor c = mDb.query("ADMIN_INFO", null, "adminName=?", new String[] { admin.flattenToString() },
                null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** Hidden; the agent calls it by reflection. */
    public synchronized void setActiveAdmin(ComponentName admin, boolean dynamicAcl) {
        int uid;
        try {
            uid = mContext.getPackageManager().getApplicationInfo(admin.getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Unknown admin: " + admin);
        }
        if (!isAdminActive(admin)) {
            ContentValues values = new ContentValues();
            values.put("adminUid", uid);
            values.put("adminName", admin.flattenToString());
            mDb.insert("ADMIN_INFO", null, values);
        }
    }

    /** Hidden; the agent calls it by reflection. An admin that is not removable stays. */
    public synchronized void removeActiveAdmin(ComponentName admin) {
        if (!isAdminRemovable(admin.getPackageName())) {
            throw new SecurityException("Admin is not removable: " + admin);
        }
        mDb.delete("ADMIN_INFO", "adminName=?", new String[] { admin.flattenToString() });
        getDevicePolicyManager().removeActiveAdmin(admin);
    }

    private DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
