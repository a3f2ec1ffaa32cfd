package com.samsung.dct.sta.launcher;

import android.net.Uri;

/**
 * The home-screen launcher's favourites table, which HSManager reads and rewrites.
 */
public interface HSConstants {
    Uri CONTENT_URI = Uri.parse("content://com.sec.android.app.launcher.settings/favorites?notify=true");
}
