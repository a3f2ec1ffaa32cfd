// Host stand-in for the device maker's enterprise SDK: the miscellaneous policy (browser
// bookmarks). It keeps the bookmarks added so a run can read them back.
package android.app.enterprise;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** Web bookmarks added by the agent, url to title, in the order added. */
public class MiscPolicy {
    private final Map<String, String> mWebBookmarks = new LinkedHashMap<String, String>();

    public synchronized boolean addWebBookmarkBitmap(Uri url, String title, Bitmap icon) {
        mWebBookmarks.put(url.toString(), title);
        return true;
    }

    public synchronized Map<String, String> getWebBookmarks() {
        return new LinkedHashMap<String, String>(mWebBookmarks);
    }
}
