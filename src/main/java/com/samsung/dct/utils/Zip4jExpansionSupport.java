package com.samsung.dct.utils;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the APK expansion files (main.&lt;version&gt;.&lt;package&gt;.obb and patch.*) and opens
 * them, or given local update files, as one {@link Zip4jResourceFile}.
 */
public class Zip4jExpansionSupport {

    /** The paths of the existing expansion files of the given versions, main first. */
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        List<String> files = new ArrayList<String>();
        addIfExists(files, ctx, true, mainVersion);
        addIfExists(files, ctx, false, patchVersion);
        return files.toArray(new String[files.size()]);
    }

    /** The expansion files as one zip, or null when there is none. */
    public static Zip4jResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        return getResourceZipFile_2(getAPKExpansionFiles(ctx, mainVersion, patchVersion));
    }

    /** The given files (main first) as one zip, or null when none is given. */
    public static Zip4jResourceFile getResourceZipFile_2(String[] files) throws IOException {
        if (files.length == 0) {
            return null;
        }
        return new Zip4jResourceFile(files);
    }

    private static void addIfExists(List<String> files, Context ctx, boolean isMain, int version) {
        File file = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, isMain, version)));
        if (file.isFile()) {
            files.add(file.getAbsolutePath());
        }
    }
}
