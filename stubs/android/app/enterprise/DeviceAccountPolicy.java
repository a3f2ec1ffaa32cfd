// Host stand-in for the device maker's enterprise SDK: the device account policy. Its removal
// black list is the AccountBlackWhiteList table of the SDK database, so rows that the agent
// writes straight into that database are seen here too.
package android.app.enterprise;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Account types of the device and the accounts whose removal is blocked. */
public class DeviceAccountPolicy {
    private static final String TABLE = "AccountBlackWhiteList";
    private static final String REMOVAL_BLACKLIST = "REMOVAL_BLACKLIST";

    private final Context mContext;
    private final SQLiteDatabase mDb;

    public DeviceAccountPolicy(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
    }

    /** The account types that have an authenticator on the device. */
    public List<String> getSupportedAccountTypes() {
        List<String> types = new ArrayList<String>();
        for (AuthenticatorDescription desc : AccountManager.get(mContext).getAuthenticatorTypes()) {
            types.add(desc.type);
        }
        return types;
    }

    /** Rows are kept under this app's uid as admin. */
    public synchronized void addAccountsToRemovalBlackList(String type, List<String> names) {
        List<String> listed = getAccountsFromRemovalBlackList(type);
        for (String name : names) {
            if (!listed.contains(name)) {
                ContentValues values = new ContentValues();
                values.put("adminUid", mContext.getApplicationInfo().uid);
                values.put("type", type);
                values.put("name", name);
                values.put("listType", REMOVAL_BLACKLIST);
                mDb.insert(TABLE, null, values);
            }
        }
    }

    public synchronized void removeAccountsFromRemovalBlackList(String type, List<String> names) {
        for (String name : names) {
            mDb.delete(TABLE, "adminUid=? AND type=? AND name=? AND listType=?", new String[] {
                    String.valueOf(mContext.getApplicationInfo().uid), type, name, REMOVAL_BLACKLIST });
        }
    }

    /** Names of the accounts of this type whose removal is blocked, by any admin. */
    public synchronized List<String> getAccountsFromRemovalBlackList(String type) {
        List<String> names = new ArrayList<String>();
        Cursor c = mDb.query(TABLE, new String[] { "name" }, "type=? AND listType=?",
                new String[] { type, REMOVAL_BLACKLIST }, null, null, null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }
}
