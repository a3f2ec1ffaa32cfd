// Host stand-in for the device maker's enterprise SDK: the multi-user manager. Its state lives in
// the registered "enterprise_policy" manager. The device has the owner (user 0) plus the users a
// test adds with addUser.
package android.app.enterprise.multiuser;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Users of the device and whether more users are allowed. */
public class MultiUserManager {
    private final List<Integer> mUsers = new ArrayList<Integer>();
    private boolean mMultipleUsersAllowed = true;

    public MultiUserManager() {
        mUsers.add(0);
    }

    public static MultiUserManager getInstance(Context context) {
        return ((EnterpriseDeviceManager) context.getSystemService(
                EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE)).getMultiUserManager();
    }

    public boolean multipleUsersSupported() {
        return true;
    }

    public synchronized boolean multipleUsersAllowed() {
        return mMultipleUsersAllowed;
    }

    public synchronized boolean allowMultipleUsers(boolean allow) {
        mMultipleUsersAllowed = allow;
        return true;
    }

    public synchronized int[] getUsers() {
        int[] users = new int[mUsers.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = mUsers.get(i);
        }
        return users;
    }

    /** The owner (user 0) cannot be removed. */
    public synchronized boolean removeUser(int userId) {
        return userId != 0 && mUsers.remove(Integer.valueOf(userId));
    }

    /** Test side: a user created on the device. */
    public synchronized void addUser(int userId) {
        if (!mUsers.contains(userId)) {
            mUsers.add(userId);
        }
    }
}
