// Host stand-in for the device maker's enterprise SDK: kiosk mode. Its state lives in the
// registered "enterprise_policy" manager, so every getInstance reaches the same one.
package android.app.enterprise.kioskmode;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Multi window, hardware keys, task manager, air command/view, and recent-task wipes. */
public class KioskMode {
    private final Set<Integer> mBlockedKeys = new HashSet<Integer>();
    private boolean mMultiWindowModeAllowed = true;
    private boolean mTaskManagerAllowed = true;
    private boolean mAirCommandModeAllowed = true;
    private boolean mAirViewModeAllowed = true;
    private int mRecentTasksWipes;

    public static KioskMode getInstance(Context context) {
        return ((EnterpriseDeviceManager) context.getSystemService(
                EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE)).getKioskMode();
    }

    public synchronized boolean allowMultiWindowMode(boolean allow) {
        mMultiWindowModeAllowed = allow;
        return true;
    }

    public synchronized boolean isMultiWindowModeAllowed() {
        return mMultiWindowModeAllowed;
    }

    public synchronized void wipeRecentTasks() {
        mRecentTasksWipes++;
    }

    /** How many times the recent tasks were wiped. */
    public synchronized int getRecentTasksWipeCount() {
        return mRecentTasksWipes;
    }

    public synchronized boolean isHardwareKeyAllowed(int keyCode) {
        return !mBlockedKeys.contains(keyCode);
    }

    /** Returns the key codes whose state was set. */
    public synchronized List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        if (allow) {
            mBlockedKeys.removeAll(keyCodes);
        } else {
            mBlockedKeys.addAll(keyCodes);
        }
        return new ArrayList<Integer>(keyCodes);
    }

    public synchronized boolean allowTaskManager(boolean allow) {
        mTaskManagerAllowed = allow;
        return true;
    }

    public synchronized boolean isTaskManagerAllowed() {
        return mTaskManagerAllowed;
    }

    public synchronized boolean allowAirCommandMode(boolean allow) {
        mAirCommandModeAllowed = allow;
        return true;
    }

    public synchronized boolean isAirCommandModeAllowed() {
        return mAirCommandModeAllowed;
    }

    public synchronized boolean allowAirViewMode(boolean allow) {
        mAirViewModeAllowed = allow;
        return true;
    }

    public synchronized boolean isAirViewModeAllowed() {
        return mAirViewModeAllowed;
    }
}
