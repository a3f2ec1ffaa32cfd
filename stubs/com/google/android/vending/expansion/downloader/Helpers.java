// Host stand-in for the Play APK-expansion downloader library's Helpers (expansion file naming).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Names and places of the APK expansion (OBB) files. */
public class Helpers {

    /** "main.<versionCode>.<package>.obb" or "patch.<versionCode>.<package>.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** <external storage>/Android/obb/<package> */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }
}
