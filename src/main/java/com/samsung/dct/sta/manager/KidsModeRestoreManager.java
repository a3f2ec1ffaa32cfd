/*
 * Backs up and restores kids-mode data through a reflective JSON mapping. toJson and fromJson walk
 * the public fields of KidsModeData and recurse into fields whose type is a nested class of
 * KidsModeData, so a new public field there changes the file format with no change here. onRestore
 * parses the whole file before touching the provider, so a malformed file throws before wipeData
 * and leaves the existing tables in place.
 */
package com.samsung.dct.sta.manager;

import android.content.Context;

import com.samsung.dct.sta.kids.KidsModeData;
import com.samsung.dct.sta.kids.KidsModeProvider;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Kids-mode data of the demo. onBackup saves KidsModeProvider.getKidsModeData as JSON (public
 * fields by name, the four sections as nested objects) in files/kidsmode_backup.json; onRestore
 * wipes the kids-mode tables and writes the saved data back. Leaving the kids home is the home
 * screen's part.
 */
public class KidsModeRestoreManager extends RestoreManager {
    private static final String LOG_TAG = "KidsModeRestoreManager";
    private static KidsModeRestoreManager gInstance;

    public static synchronized KidsModeRestoreManager getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new KidsModeRestoreManager(context);
        }
        return gInstance;
    }

    private KidsModeRestoreManager(Context context) {
        super(context);
    }

    private File getBackupFile() {
        return new File(mContext.getFilesDir(), "kidsmode_backup.json");
    }

    @Override
    public void onBackup() {
        KidsModeData data = KidsModeProvider.getInstance(mContext).getKidsModeData();
        // Null data leaves any earlier backup file untouched.
        if (data == null) {
            Log.w(LOG_TAG, "kids mode provider not available, nothing backed up");
            return;
        }
        try {
            FileUtils.writeFile(getBackupFile(), toJson(data).toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, "kids mode backup failed", e);
        }
    }

    @Override
    public void onRestore() {
        File backupFile = getBackupFile();
        if (!backupFile.exists()) {
            Log.w(LOG_TAG, "no kids mode backup");
            return;
        }
        try {
            KidsModeData data = new KidsModeData();
            fromJson(new JSONObject(FileUtils.readFile(backupFile)), data);
            KidsModeProvider provider = KidsModeProvider.getInstance(mContext);
            // Wiped only once the data has parsed; setKidsModeData then refills the emptied
            // tables.
            provider.wipeData();
            provider.setKidsModeData(data);
        } catch (Exception e) {
            Log.e(LOG_TAG, "kids mode restore failed", e);
        }
    }

    private static boolean isSection(Field f) {
        // A section is a field whose type is a class nested in KidsModeData; for primitives and
        // top-level classes getDeclaringClass is null, so the test is false.
        return f.getType().getDeclaringClass() == KidsModeData.class;
    }

    private static JSONObject toJson(Object obj) throws IllegalAccessException, JSONException {
        JSONObject json = new JSONObject();
        for (Field f : obj.getClass().getFields()) {
            Object value = f.get(obj);
            if (value == null) {
                // JSONObject.NULL keeps the key, so fromJson sets the field back to null instead
                // of leaving its default.
                json.put(f.getName(), JSONObject.NULL);
            } else {
                // Non-section values such as ints, booleans and strings go in as JSON primitives.
                json.put(f.getName(), isSection(f) ? toJson(value) : value);
            }
        }
        return json;
    }

    private static void fromJson(JSONObject json, Object obj) throws Exception {
        for (Field f : obj.getClass().getFields()) {
            String name = f.getName();
            // A key missing from the file leaves the field at its KidsModeData default, so an
            // older backup with fewer fields still loads.
            if (!json.has(name)) {
                continue;
            }
            if (json.isNull(name)) {
                f.set(obj, null);
            } else if (isSection(f)) {
                // Needs an accessible no-arg constructor on the section class; otherwise the whole
                // restore fails and is logged.
                Object section = f.getType().newInstance();
                fromJson(json.getJSONObject(name), section);
                f.set(obj, section);
            } else if (f.getType() == int.class) {
                f.setInt(obj, json.getInt(name));
            } else if (f.getType() == boolean.class) {
                f.setBoolean(obj, json.getBoolean(name));
            } else {
                // Every other field type is read as a string, so only int, boolean, String and
                // section fields round-trip.
                f.set(obj, json.getString(name));
            }
        }
    }
}
