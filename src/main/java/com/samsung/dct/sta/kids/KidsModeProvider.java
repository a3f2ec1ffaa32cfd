/*
 * Reads, writes, clears and dumps the tables of an external parental-control content provider,
 * plus a Settings flag for the kids home screen. getInstance builds one shared instance on the
 * application context, and its constructor runs init. init queries each of four tables once and
 * stores the real column positions in the static IDX fields of the nested table classes, which the
 * read methods then use. Every public instance entry point first calls isInitialized, which
 * retries init. Each one does nothing, or returns null, false or an empty string, until all four
 * lookups complete without throwing. The static helpers work only on the Settings flag and a
 * broadcast, and need no instance.
 */
package com.samsung.dct.sta.kids;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.sta.utils.ReflectionUtils;
import com.samsung.dct.utils.RetailModePolicyUtil;

public class KidsModeProvider {
    private static final String LOG_TAG = "KidsModeProvider";

    /**
     * Action of the broadcast sent by exitKidsHome. Its extras carry kidsmode=false and the source
     * tag kidsmode_from.
     */
    private static final String ACTION_KIDS_MODE_CHANGE = "com.android.launcher.action.KIDS_HOME_MODE_CHANGE";
    /**
     * Settings.System integer read by isKidsHome and cleared by exitKidsHome. Any nonzero value
     * means the mode is on.
     */
    private static final String KIDS_HOME_MODE = "kids_home_mode";
    /**
     * Settings.System key that setBlockBackKey writes as 1 or 0.
     */
    private static final String BLOCK_BACK_KEY = "parental_control_block_key";

    /**
     * Created lazily. It is only assigned inside the synchronized getInstance.
     */
    private static KidsModeProvider gKidsModeProvider;

    /**
     * Always the application context, because getInstance passes getApplicationContext(). The
     * long-lived singleton therefore holds no Activity.
     */
    private final Context mContext;
    /**
     * Once true it stays true, because init only runs its body while this is false. The catch can
     * only reset a value that was already false.
     */
    private boolean initialized = false;

    /**
     * Private, so getInstance is the only way in. A failed init is logged and swallowed here,
     * which leaves initialized false for later retries.
     */
    private KidsModeProvider(Context context) {
        mContext = context;
        init();
    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance. After the first
     * call, the argument of later calls is ignored.
     */
    public static synchronized KidsModeProvider getInstance(Context appContext) {
        if (gKidsModeProvider == null) {
            gKidsModeProvider = new KidsModeProvider(appContext.getApplicationContext());
        }
        return gKidsModeProvider;
    }

    /**
     * Retries init on each call while not yet initialized, so a provider that was unreachable at
     * construction can be picked up later. The cost is that each failed retry queries again and
     * logs.
     */
    public boolean isInitialized() {
        if (!initialized)
            init();

        return initialized;
    }

    /**
     * The order is user, buddy, parent control, tutorial. An exception in any step skips the
     * remaining steps, but the static indexes already set by earlier steps keep their new values.
     * A null cursor is not an exception, so that table keeps its default indexes and initialized
     * still becomes true.
     */
    public void init() {
        if (!initialized) {
            try {
                initUserInfo();
                initBuddyInfo();
                initParentControlInfo();
                initTutorialInfo();

                initialized = true;
            } catch (Exception e) {
                initialized = false;
                Log.e(LOG_TAG, "Exception:", e);
            }
        }
    }

    /**
     * Queries every column of the user table and copies each column's real position into UserInfo.
     * getColumnIndex returns -1 for a column the provider lacks, and that -1 is stored as is. No
     * row is needed, only the cursor's column list.
     */
    private void initUserInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(UserInfo.URI, null, null, null, null);
            if (c != null) {
                UserInfo.IDX_ID = c.getColumnIndex(UserInfo.COL_ID);
                UserInfo.IDX_NAME = c.getColumnIndex(UserInfo.COL_NAME);
                UserInfo.IDX_PHOTO = c.getColumnIndex(UserInfo.COL_PHOTO);
                UserInfo.IDX_BIRTHDATE = c.getColumnIndex(UserInfo.COL_BIRTHDATE);
                UserInfo.IDX_PLAYTIMER = c.getColumnIndex(UserInfo.COL_PLAYTIMER);
                UserInfo.IDX_PLAYIMER_WEEKEND = c.getColumnIndex(UserInfo.COL_PLAYTIMER_WEEKEND);
                UserInfo.IDX_BACK_BUTTON = c.getColumnIndex(UserInfo.COL_BACK_BUTTON);
                UserInfo.IDX_STORAGE_LOCATION = c.getColumnIndex(UserInfo.COL_STORAGE_LOCATION);
                UserInfo.IDX_PARALLAX_EFFECT = c.getColumnIndex(UserInfo.COL_PARALLAX_EFFECT);

                UserInfo.IDX_DEVICE_OWNER = c.getColumnIndex(UserInfo.COL_DEVICE_OWNER);
                UserInfo.IDX_OWNER_BIRTHDATE = c.getColumnIndex(UserInfo.COL_OWNER_BIRTHDATE);
                UserInfo.IDX_CHARACTER_BIRTHDATE = c.getColumnIndex(UserInfo.COL_CHARACTER_BIRTHDATE);
                UserInfo.IDX_USER_CREATION_TIME = c.getColumnIndex(UserInfo.COL_USER_CREATION_TIME);
                UserInfo.IDX_PROFILE_BG_COLOR = c.getColumnIndex(UserInfo.COL_PROFILE_BG_COLOR);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Resolves only the three buddy columns that getBuddyInfo reads. The torso, shoes and hat
     * columns are written by name in setBuddyInfo, so they need no index.
     */
    private void initBuddyInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(BuddyInfo.URI, null, null, null, null);
            if (c != null) {
                BuddyInfo.IDX_ID = c.getColumnIndex(BuddyInfo.COL_ID);
                BuddyInfo.IDX_KIDS_ID = c.getColumnIndex(BuddyInfo.COL_KIDS_ID);
                BuddyInfo.IDX_COLOR_PROPERTY = c.getColumnIndex(BuddyInfo.COL_COLOR_PROPERTY);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same lookup pattern as initUserInfo, for the setup table behind SETUPWIZARD_CONTENT_URI.
     */
    private void initParentControlInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(ParentControlInfo.SETUPWIZARD_CONTENT_URI, null, null, null, null);
            if (c != null) {
                ParentControlInfo.IDX_ID = c.getColumnIndex(ParentControlInfo.COL_ID);
                ParentControlInfo.IDX_DEVICE_PROVISION = c.getColumnIndex(ParentControlInfo.COL_DEVICE_PROVISION);
                ParentControlInfo.IDX_CURR_ACTIVE_PROFILE_ID = c.getColumnIndex(ParentControlInfo.COL_CURR_ACTIVE_PROFILE_ID);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same lookup pattern as initUserInfo, for the tutorial table.
     */
    private void initTutorialInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(TutorialInfo.URI, null, null, null, null);
            if (c != null) {
                TutorialInfo.IDX_ID = c.getColumnIndex(TutorialInfo.COL_ID);
                TutorialInfo.IDX_KIDS_ID = c.getColumnIndex(TutorialInfo.COL_KIDS_ID);
                TutorialInfo.IDX_IS_ENABLE_TUTORIAL = c.getColumnIndex(TutorialInfo.COL_IS_ENABLE_TUTORIAL);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Gets a lock settings helper object from RetailModePolicyUtil and calls its save methods by
     * name through reflection. The PIN is saved with numeric quality. The backup passcode is saved
     * with alphabetic quality, and only when it is non-null.
     */
    private void setPassword(String pinCode, String backupPasscode) {
        final Object lockPatternUtils = RetailModePolicyUtil.getLockPatternUtils(mContext);

        // Second argument is the password type passed to the lock settings
        Object[] args = new Object[] {
                pinCode, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
        };
        ReflectionUtils.invokeMethod(lockPatternUtils, "saveLockParentControlPassword", args);

        if (backupPasscode != null) {
            args = new Object[] {
                    backupPasscode, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
            };
            ReflectionUtils.invokeMethod(lockPatternUtils, "saveLockBackupPin", args);
        }
    }

    /**
     * Stores the boolean as 1 for true and 0 for false under BLOCK_BACK_KEY.
     */
    private void setBlockBackKey(boolean blockBackKey) {
        if (blockBackKey) {
            Settings.System.putInt(mContext.getContentResolver(), BLOCK_BACK_KEY, 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), BLOCK_BACK_KEY, 0);
        }
    }

    /**
     * Returns null only when initialization has not succeeded. Otherwise every section is present:
     * a section whose query finds no row or throws comes back as a freshly constructed object with
     * default field values.
     */
    public KidsModeData getKidsModeData() {
        if (!isInitialized()) {
            return null;
        }

        KidsModeData data = new KidsModeData();
        data.userInfo = getUserInfo();
        data.parentControlInfo = getParentControlInfo();
        data.buddyInfo = getBuddyInfo();
        data.tutorialInfo = getTutorialInfo();

        return data;
    }

    /**
     * Reads only the first row, because one moveToNext moves the cursor from before-first to row
     * 0. Fields are assigned in order, so an exception partway through returns a partly filled
     * profile. The exception is logged rather than thrown.
     */
    private KidsModeData.Profile getUserInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        final KidsModeData.Profile profile = new KidsModeData.Profile();
        try {
            c = cr.query(UserInfo.URI, null, null, null, null);
            if (c != null && c.moveToNext()) {
                profile._id = c.getInt(UserInfo.IDX_ID);
                profile.name = c.getString(UserInfo.IDX_NAME);
                profile.photo = c.getString(UserInfo.IDX_PHOTO);
                profile.birthdate = c.getString(UserInfo.IDX_BIRTHDATE);
                profile.playtimer = c.getInt(UserInfo.IDX_PLAYTIMER);
                profile.playtimer_weekend = c.getInt(UserInfo.IDX_PLAYIMER_WEEKEND);
                profile.back_button = c.getInt(UserInfo.IDX_BACK_BUTTON);
                profile.storage_location = c.getInt(UserInfo.IDX_STORAGE_LOCATION);
                profile.parallax_effect = c.getInt(UserInfo.IDX_PARALLAX_EFFECT);

                profile.device_owner_name = c.getString(UserInfo.IDX_DEVICE_OWNER);
                profile.device_owner_birthday = c.getString(UserInfo.IDX_OWNER_BIRTHDATE);
                profile.character_birthday = c.getString(UserInfo.IDX_CHARACTER_BIRTHDATE);
                profile.user_creation_time = c.getString(UserInfo.IDX_USER_CREATION_TIME);
                profile.profile_bg_color = c.getString(UserInfo.IDX_PROFILE_BG_COLOR);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profile;
    }

    /**
     * Reads only the first row of the setup table, using the indexes from initParentControlInfo.
     * With no row, the object keeps its default values.
     */
    private KidsModeData.ParentControl getParentControlInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        final KidsModeData.ParentControl parentControl = new KidsModeData.ParentControl();
        try {
            c = cr.query(ParentControlInfo.SETUPWIZARD_CONTENT_URI, null, null, null, null);
            if (c != null && c.moveToNext()) {
                parentControl._id = c.getInt(ParentControlInfo.IDX_ID);
                parentControl.device_provision = c.getInt(ParentControlInfo.IDX_DEVICE_PROVISION);
                parentControl.curr_active_profile_id = c.getInt(ParentControlInfo.IDX_CURR_ACTIVE_PROFILE_ID);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return parentControl;
    }

    /**
     * Reads only the id, kid id and color columns of the first row. Torso, shoes and hat stay at
     * their defaults in the returned object.
     */
    private KidsModeData.Character getBuddyInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        final KidsModeData.Character character = new KidsModeData.Character();
        try {
            c = cr.query(BuddyInfo.URI, null, null, null, null);
            if (c != null && c.moveToNext()) {
                character._id = c.getInt(BuddyInfo.IDX_ID);
                character.kids_id = c.getInt(BuddyInfo.IDX_KIDS_ID);
                character.color_property = c.getString(BuddyInfo.IDX_COLOR_PROPERTY);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return character;
    }

    /**
     * Reads only the first row of the tutorial table. On an empty table or an exception, a default
     * Tutorial is returned.
     */
    private KidsModeData.Tutorial getTutorialInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        final KidsModeData.Tutorial tutorial = new KidsModeData.Tutorial();
        try {
            c = cr.query(TutorialInfo.URI, null, null, null, null);
            if (c != null && c.moveToNext()) {
                tutorial._id = c.getInt(TutorialInfo.IDX_ID);
                tutorial.kids_id = c.getInt(TutorialInfo.IDX_KIDS_ID);
                tutorial.is_enable_tutorial = c.getInt(TutorialInfo.IDX_IS_ENABLE_TUTORIAL);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tutorial;
    }

    /**
     * Returns false without writing anything when not initialized. setPassword and setBlockBackKey
     * have no try block, so an exception there propagates and skips the table writes. The four
     * table writers log and swallow their own failures, so true means only that every step ran,
     * not that every write was stored.
     */
    public boolean setKidsModeData(KidsModeData data) {
        if (!isInitialized()) {
            return false;
        }

        setPassword(data.pinCode, data.backupPasscode);
        setBlockBackKey(data.blockBackKey);
        setUserInfo(data.userInfo);
        setParentControlInfo(data.parentControlInfo);
        setBuddyInfo(data.buddyInfo);
        setTutorialInfo(data.tutorialInfo);

        return true;
    }

    /**
     * Builds a row from all fourteen profile fields, including the row id, and inserts it. No
     * delete runs first, so how an existing row with that id is handled depends on the provider. A
     * null result Uri is logged as a failed insert.
     */
    private void setUserInfo(KidsModeData.Profile profile) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(UserInfo.COL_ID, profile._id);
            values.put(UserInfo.COL_NAME, profile.name);
            values.put(UserInfo.COL_PHOTO, profile.photo);
            values.put(UserInfo.COL_BIRTHDATE, profile.birthdate);
            values.put(UserInfo.COL_PLAYTIMER, profile.playtimer);
            values.put(UserInfo.COL_PLAYTIMER_WEEKEND, profile.playtimer_weekend);
            values.put(UserInfo.COL_BACK_BUTTON, profile.back_button);
            values.put(UserInfo.COL_STORAGE_LOCATION, profile.storage_location);
            values.put(UserInfo.COL_PARALLAX_EFFECT, profile.parallax_effect);

            values.put(UserInfo.COL_DEVICE_OWNER, profile.device_owner_name);
            values.put(UserInfo.COL_OWNER_BIRTHDATE, profile.device_owner_birthday);
            values.put(UserInfo.COL_CHARACTER_BIRTHDATE, profile.character_birthday);
            values.put(UserInfo.COL_USER_CREATION_TIME, profile.user_creation_time);
            values.put(UserInfo.COL_PROFILE_BG_COLOR, profile.profile_bg_color);

            final Uri uri = cr.insert(UserInfo.URI, values);
            if (uri == null) {
                Log.e(LOG_TAG, "Failed to insert in " + UserInfo.URI);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Replaces the table contents: first every row is deleted, then the single given row is
     * inserted. If the insert fails after the delete, the table is left empty.
     */
    private void setParentControlInfo(KidsModeData.ParentControl parentControl) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(ParentControlInfo.COL_ID, parentControl._id);
            values.put(ParentControlInfo.COL_DEVICE_PROVISION, parentControl.device_provision);
            values.put(ParentControlInfo.COL_CURR_ACTIVE_PROFILE_ID, parentControl.curr_active_profile_id);

            // A null selection and null arguments match every row.
            cr.delete(ParentControlInfo.SETUPWIZARD_CONTENT_URI, null, null);

            final Uri uri = cr.insert(ParentControlInfo.SETUPWIZARD_CONTENT_URI, values);
            if (uri == null) {
                Log.e(LOG_TAG, "Failed to insert in " + ParentControlInfo.SETUPWIZARD_CONTENT_URI);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Writes all six buddy columns, including torso, shoes and hat, which getBuddyInfo does not
     * read back. The insert is not preceded by a delete.
     */
    private void setBuddyInfo(KidsModeData.Character character) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(BuddyInfo.COL_ID, character._id);
            values.put(BuddyInfo.COL_KIDS_ID, character.kids_id);
            values.put(BuddyInfo.COL_TORSO_PROPERTY, character.torso_property);
            values.put(BuddyInfo.COL_SHOES_PROPERTY, character.shoes_property);
            values.put(BuddyInfo.COL_HAT_PROPERTY, character.hat_property);
            values.put(BuddyInfo.COL_COLOR_PROPERTY, character.color_property);

            final Uri uri = cr.insert(BuddyInfo.URI, values);
            if (uri == null) {
                Log.e(LOG_TAG, "Failed to insert in " + BuddyInfo.URI);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Uses the same delete-then-insert replacement as setParentControlInfo, so the tutorial table
     * ends up holding at most the one given row.
     */
    private void setTutorialInfo(KidsModeData.Tutorial tutorial) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(TutorialInfo.COL_ID, tutorial._id);
            values.put(TutorialInfo.COL_KIDS_ID, tutorial.kids_id);
            values.put(TutorialInfo.COL_IS_ENABLE_TUTORIAL, tutorial.is_enable_tutorial);

            cr.delete(TutorialInfo.URI, null, null);

            final Uri uri = cr.insert(TutorialInfo.URI, values);
            if (uri == null) {
                Log.e(LOG_TAG, "Failed to insert in " + TutorialInfo.URI);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Clears six tables, two more than get and set touch: the devices-used-days table and the
     * contacts whitelist. Each delete catches its own exception, so a failure on one table does
     * not stop the others.
     */
    public void wipeData() {
        if (!isInitialized()) {
            return;
        }

        wipeData(UserInfo.URI);
        wipeData(DeviceUsed30Days.URI);
        wipeData(ParentControlInfo.SETUPWIZARD_CONTENT_URI);
        wipeData(ContactsWhitelist.URI);
        wipeData(BuddyInfo.URI);
        wipeData(TutorialInfo.URI);
    }

    /**
     * Returns the provider's count of deleted rows, or 0 when the delete throws. The public
     * wipeData ignores this count.
     */
    private int wipeData(Uri uri) {
        final ContentResolver cr = mContext.getContentResolver();
        int deleted = 0;
        try {
            deleted = cr.delete(uri, null, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + uri, e);
        }
        return deleted;
    }

    /**
     * Returns an empty string when not initialized. Otherwise it returns six table dumps, in the
     * same table order as wipeData, each followed by a blank line.
     */
    public String getData() {
        StringBuilder sb = new StringBuilder();
        if (!isInitialized()) {
            return sb.toString();
        }

        sb.append(getData(UserInfo.URI) + "\n\n");
        sb.append(getData(DeviceUsed30Days.URI) + "\n\n");
        sb.append(getData(ParentControlInfo.SETUPWIZARD_CONTENT_URI) + "\n\n");
        sb.append(getData(ContactsWhitelist.URI) + "\n\n");
        sb.append(getData(BuddyInfo.URI) + "\n\n");
        sb.append(getData(TutorialInfo.URI) + "\n\n");

        return sb.toString();
    }

    /**
     * Produces comma-terminated text: one header of column names, then one line per row. Example:
     * columns _id and kid_id with one row (3, 7) give "_id,kid_id,\n3,7,". Each column name is
     * also written to the log, and a null cursor yields an empty string.
     */
    private String getData(Uri uri) {
        final ContentResolver cr = mContext.getContentResolver();
        final StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c != null) {
                final String[] cols = c.getColumnNames();
                for (String col : cols) {
                    sb.append(col + ",");
                    Log.e(LOG_TAG, col + "\n");
                }

                final int colCount = c.getColumnCount();
                while (c.moveToNext()) {
                    sb.append("\n");
                    sb.append(getColData(c, colCount));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sb.toString();
    }

    /**
     * Reads each column as a string through getString and ends every value with a comma. A column
     * whose getString returns null shows up as the text null, because of string concatenation.
     */
    private String getColData(Cursor c, int colCount) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colCount; i++) {
            sb.append(c.getString(i) + ",");
        }
        return sb.toString();
    }

    /**
     * Settings.System.getInt without a default throws SettingNotFoundException when the key is
     * absent, which is treated as off. Any nonzero value counts as on, so a stored 2 also returns
     * true.
     */
    public static boolean isKidsHome(Context context) {
        boolean isKidshome = false;
        int kids = -1;
        try {
            kids = android.provider.Settings.System.getInt(context.getContentResolver(), KIDS_HOME_MODE);
            isKidshome = (kids != 0);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            isKidshome = false;
        }
        return isKidshome;
    }

    /**
     * Acts only when the mode is currently on, so calling it while already off writes nothing and
     * sends no broadcast. The setting is cleared before the broadcast, so a receiver that reads it
     * back sees 0.
     */
    public static void exitKidsHome(Context appContext) {
        if (isKidsHome(appContext)) {
            android.provider.Settings.System.putInt(appContext.getContentResolver(), KIDS_HOME_MODE, 0);

            // Announce that kids mode has been turned off
            final Intent intent = new Intent(ACTION_KIDS_MODE_CHANGE);
            intent.putExtra("kidsmode", false);
            intent.putExtra("kidsmode_from", "KidsHome");

            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Column names and positions for the provider's user table. The IDX values are the positions
     * assumed before initUserInfo replaces them with the positions the provider actually reports.
     */
    static final class UserInfo {
        static final Uri URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/user_info");

        static final String COL_ID = "_id";
        static final String COL_NAME = "name";
        static final String COL_PHOTO = "photo";
        static final String COL_BIRTHDATE = "birthdate";
        static final String COL_PLAYTIMER = "playtimer";
        static final String COL_PLAYTIMER_WEEKEND = "playtimer_weekend";
        static final String COL_BACK_BUTTON = "back_button";
        static final String COL_STORAGE_LOCATION = "storage_location";
        static final String COL_PARALLAX_EFFECT = "parallax_effect";

        static final String COL_DEVICE_OWNER = "device_owner_name";
        static final String COL_OWNER_BIRTHDATE = "device_owner_birthday";
        static final String COL_CHARACTER_BIRTHDATE = "character_birthday";
        static final String COL_USER_CREATION_TIME = "user_creation_time";
        static final String COL_PROFILE_BG_COLOR = "profile_bg_color";

        /**
         * Mutable static state shared by every caller. It is written by initUserInfo and read by
         * getUserInfo, and it has no synchronization.
         */
        static int IDX_ID = 0;
        static int IDX_NAME = 1;
        static int IDX_PHOTO = 2;
        static int IDX_BIRTHDATE = 3;
        static int IDX_PLAYTIMER = 4;
        static int IDX_PLAYIMER_WEEKEND = 5;
        static int IDX_BACK_BUTTON = 6;
        static int IDX_STORAGE_LOCATION = 7;
        static int IDX_PARALLAX_EFFECT = 8;
        static int IDX_DEVICE_OWNER = 9;
        static int IDX_OWNER_BIRTHDATE = 10;
        static int IDX_CHARACTER_BIRTHDATE = 11;
        static int IDX_USER_CREATION_TIME = 12;
        static int IDX_PROFILE_BG_COLOR = 13;
    }

    /**
     * In this file only the URI is used, by wipeData and getData. The column constants are
     * declared but not read here.
     */
    static final class DeviceUsed30Days {
        static final Uri URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/devices_used_days");

        static final String TABLE_NAME = "DeviceUsed30Days";

        static final String COL_ID = "_id";
        static final String COL_KIDS_ID = "kid_id";
        static final String COL_START_TIME = "start_time";
        static final String COL_END_TIME = "end_time";
        static final String COL_DEVICE_USAGE_TIME = "deviceUsageTime";
    }

    /**
     * Column names and default positions for the setup table that the parent-control methods read
     * and write.
     */
    static final class ParentControlInfo {
        static final Uri SETUPWIZARD_CONTENT_URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/setup_wizzard");

        static final String COL_ID = "_id";
        static final String COL_DEVICE_PROVISION = "device_provision";
        static final String COL_CURR_ACTIVE_PROFILE_ID = "curr_active_profile_id";

        static int IDX_ID = 0;
        static int IDX_DEVICE_PROVISION = 1;
        static int IDX_CURR_ACTIVE_PROFILE_ID = 2;
    }

    /**
     * Only the URI is used in this file, for clearing and dumping the whitelist table.
     */
    static final class ContactsWhitelist {
        static final Uri URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/contacts_whitelist");

        static final String COL_ID = "_id";
        static final String COL_KIDS_ID = "kid_id";
    }

    /**
     * Column names and positions for the buddy table. Only three positions are kept because only
     * three columns are read back.
     */
    static final class BuddyInfo {
        static final Uri URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/character");

        static final String COL_ID = "_id";
        static final String COL_KIDS_ID = "kid_id";
        static final String COL_TORSO_PROPERTY = "torso_property";
        static final String COL_SHOES_PROPERTY = "shoes_property";
        static final String COL_HAT_PROPERTY = "hat_property";
        static final String COL_COLOR_PROPERTY = "color_property";

        static int IDX_ID = 0;
        static int IDX_KIDS_ID = 1;
        /**
         * The default 5 matches the declared column order _id, kid_id, torso, shoes, hat, color,
         * which runs 0 to 5. initBuddyInfo overwrites it with the position the provider actually
         * reports.
         */
        static int IDX_COLOR_PROPERTY = 5;
    }

    /**
     * Column names and default positions for the tutorial table. The positions are replaced by
     * initTutorialInfo.
     */
    static final class TutorialInfo {
        static final Uri URI = Uri.parse("content://com.sec.kidsplat.parentalcontrol.provider/tutorial");

        static final String COL_ID = "_id";
        static final String COL_KIDS_ID = "kid_id";
        static final String COL_IS_ENABLE_TUTORIAL = "is_enable_tutorial";

        static int IDX_ID = 0;
        static int IDX_KIDS_ID = 1;
        static int IDX_IS_ENABLE_TUTORIAL = 2;
    }
}
