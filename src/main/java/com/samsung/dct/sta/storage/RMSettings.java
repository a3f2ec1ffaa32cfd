package com.samsung.dct.sta.storage;

import android.content.Context;
import android.database.Cursor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Name/value settings kept in the "settings" table of retailmode.db. Observers are told of every
 * stored and every removed setting.
 */
public class RMSettings {
    private static RMSettings sInstance = null;

    private final Context mContext;
    private final CopyOnWriteArrayList<IRMSettingsObserver> mObservers =
            new CopyOnWriteArrayList<IRMSettingsObserver>();

    public static synchronized RMSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RMSettings(context.getApplicationContext());
        }
        return sInstance;
    }

    private RMSettings(Context appContext) {
        mContext = appContext;
    }

    /**
     * Asked each time, because RMDatabaseHelper.reset discards the shared helper.
     */
    private RMDatabaseHelper getDb() {
        return RMDatabaseHelper.getInstance(mContext);
    }

    public boolean hasSetting(String name) {
        Cursor cursor = getDb().selectGenericTable(name);
        if (cursor == null)
            return false;
        cursor.close();
        return true;
    }

    /**
     * The stored value, or null when the setting is absent.
     */
    public String getSetting(String name) {
        String value = null;
        Cursor cursor = getDb().selectGenericTable(name);
        if (cursor != null) {
            if (cursor.moveToFirst())
                value = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
        }
        return value;
    }

    /**
     * True only for a stored "true" (any case).
     */
    public boolean getSettingAsBoolean(String name) {
        return Boolean.parseBoolean(getSetting(name));
    }

    /**
     * 0 when the setting is absent or not a number.
     */
    public int getSettingAsInteger(String name) {
        try {
            return Integer.parseInt(getSetting(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean setSetting(String name, String value) {
        boolean stored = getDb().insertOrUpdateGenericTable(name, value);
        if (stored)
            notifyObservers(name, false);
        return stored;
    }

    public boolean setSetting(String name, boolean value) {
        return setSetting(name, Boolean.toString(value));
    }

    public void removeSetting(String name) {
        if (getDb().clearGenericTable(name))
            notifyObservers(name, true);
    }

    public void registerObserver(IRMSettingsObserver observer) {
        mObservers.addIfAbsent(observer);
    }

    public void unregisterObserver(IRMSettingsObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers(String name, boolean deleted) {
        for (IRMSettingsObserver observer : mObservers) {
            observer.onRMSettingsUpdated(name, deleted);
        }
    }
}
