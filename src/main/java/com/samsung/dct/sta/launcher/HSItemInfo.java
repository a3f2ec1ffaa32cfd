package com.samsung.dct.sta.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.samsung.dct.utils.Log;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import java.io.ByteArrayOutputStream;

/**
 * One row of the launcher favourites table, plus what HSManager derives from it: the widget
 * provider (appWidgetName), the application package (appPkgName) and, for folders, the source
 * folder id that its children's container refers to.
 */
@Root(name = "item")
@Default(value = DefaultType.FIELD, required = false)
public class HSItemInfo {
    private static final String LOG_TAG = "HSItemInfo";
    /** Widget host HSManager frees ids in. */
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final int ITEM_TYPE_APPWIDGET = 4;
    private static final String ICON_TYPE_BITMAP = "1";

    public int _id;
    public int itemType;
    public int container;
    public int screen;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public int appWidgetId = -1;
    public int folderId;
    public int folderIdx;
    public String title;
    public String intent;
    public String iconType;
    public String iconPackage;
    public String iconResource;
    public String iconMovieUri;
    public String appWidgetName;
    public String appPkgName;
    @Transient
    public byte[] icon;

    /**
     * Provider of a bound widget id, or null when the id is not bound.
     */
    public static ComponentName getAppWidgetInfo(Context context, int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        return (info != null) ? info.provider : null;
    }

    /**
     * Package an intent URI launches: its component's, else its package, else the activity it
     * resolves to. Null when the URI does not parse or resolves to nothing.
     */
    public static String getAppPkgName(Context context, String intentUri) {
        if (intentUri == null) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(intentUri, 0);
            if (intent.getComponent() != null) {
                return intent.getComponent().getPackageName();
            }
            if (intent.getPackage() != null) {
                return intent.getPackage();
            }
            ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
            return (ri != null) ? ri.activityInfo.packageName : null;
        } catch (Exception e) {
            Log.w(LOG_TAG, "bad intent " + intentUri + " " + e);
            return null;
        }
    }

    /**
     * Fills what a new row needs before insert: a widget gets a fresh id in the launcher's host
     * bound to its saved provider (the old id is freed with its old row), and a bitmap-icon item
     * without icon bytes gets its application's icon.
     */
    public static void parse(Context context, HSItemInfo item) {
        if (item.itemType == ITEM_TYPE_APPWIDGET && item.appWidgetName != null) {
            ComponentName provider = ComponentName.unflattenFromString(item.appWidgetName);
            AppWidgetHost host = new AppWidgetHost(context, APPWIDGET_HOST_ID);
            int id = host.allocateAppWidgetId();
            if (provider != null
                    && AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(id, provider)) {
                item.appWidgetId = id;
            } else {
                host.deleteAppWidgetId(id);
                Log.w(LOG_TAG, "cannot bind widget " + item.appWidgetName);
            }
        }
        if (item.icon == null && ICON_TYPE_BITMAP.equals(item.iconType)) {
            String pkg = getAppPkgName(context, item.intent);
            if (pkg != null) {
                try {
                    Drawable d = context.getPackageManager().getApplicationIcon(pkg);
                    Bitmap bm = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                            Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    d.draw(canvas);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    item.icon = out.toByteArray();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "no icon for " + pkg + " " + e);
                }
            }
        }
    }
}
