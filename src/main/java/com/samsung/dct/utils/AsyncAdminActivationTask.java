package com.samsung.dct.utils;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;

/**
 * Off the main thread: removes (and uninstalls) the given admins that share this app's uid, then
 * activates this app's admin through the enterprise SDK.
 */
public class AsyncAdminActivationTask extends AsyncTask<ComponentName, Void, Void> {
    private static final String LOG_TAG = "AsyncAdminActivationTask";

    private static AsyncAdminActivationTask sInstance = null;

    private final Context mContext;

    /**
     * The pending task, or a new one once the previous task has been started (a task runs once).
     */
    public static synchronized AsyncAdminActivationTask getInstance(Context context) {
        if (sInstance == null || sInstance.getStatus() != AsyncTask.Status.PENDING) {
            sInstance = new AsyncAdminActivationTask(context.getApplicationContext());
        }
        return sInstance;
    }

    private AsyncAdminActivationTask(Context appContext) {
        mContext = appContext;
    }

    @Override
    protected Void doInBackground(ComponentName... admins) {
        StaUtils.removeAdminSharingUid(mContext, Arrays.asList(admins));
        boolean activated = StaUtils.activateAdmin(mContext);
        Log.d(LOG_TAG, "admin activated: " + activated);
        return null;
    }
}
