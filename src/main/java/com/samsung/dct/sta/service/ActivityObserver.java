/*
 * Subclasses implement the two callbacks. The first startTopPackageObserving call captures the
 * application context and posts the polling runnable, which posts itself again after each check.
 * Each poll compares the current top package with the last one seen and fires callbacks only on a
 * change, departure events before arrival events. Polls and callbacks run on the main thread.
 */
package com.samsung.dct.sta.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.StaUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Polls the top task every second on the main looper. Tells when a watched package ("*" = any)
 * comes to or leaves the top, and when the demo app's activity comes to the top (RESUME) or
 * stops being the top one (FINISH).
 */
public abstract class ActivityObserver {
    private static final String LOG_TAG = "ActivityObserver";
    private static final long POLL_INTERVAL = 1000;

    public enum ActivityState {
        RESUME, FINISH
    }

    /**
     * Guarded by this object's lock, because watched packages may be added from other threads
     * while polls read them through isObserved.
     */
    private final Set<String> mPackages = new HashSet<String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Empty at first, so the first poll that finds a top activity reports only an arrival.
     */
    private String mTopPackage = "";
    private ComponentName mTopActivity;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            checkTopActivity();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    abstract void onTopPackageChanged(String packageName, boolean isTop);

    abstract void onActivityChanged(ActivityState state, ComponentName componentName);

    public synchronized void startTopPackageObserving(Context context, String packageName) {
        if (packageName == null) {
            return;
        }
        Log.d(LOG_TAG, "observe " + packageName);
        mPackages.add(packageName);
        // Only the first call posts mPoll; later calls just add to the watched set, so a single
        // poll loop runs.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            mHandler.post(mPoll);
        }
    }

    private synchronized boolean isObserved(String packageName) {
        return mPackages.contains("*") || mPackages.contains(packageName);
    }

    private void checkTopActivity() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ComponentName top = null;
        if (tasks != null && tasks.size() > 0) {
            top = tasks.get(0).topActivity;
        }
        // No task or no top activity maps to the empty package, which skips that side's callbacks.
        String topPackage = (top != null) ? top.getPackageName() : "";
        // Only a package change counts: switching activities within one package fires nothing, and
        // mTopActivity keeps the first activity seen there.
        if (topPackage.equals(mTopPackage)) {
            return;
        }

        String lastPackage = mTopPackage;
        ComponentName lastActivity = mTopActivity;
        mTopPackage = topPackage;
        mTopActivity = top;
        String demoPackage = StaUtils.getRetailDemoPackageName(mContext);

        // For example, going from the demo app to a launcher with "*" watched fires
        // onTopPackageChanged(demo, false), then FINISH with the demo activity, then
        // onTopPackageChanged(launcher, true).
        if (lastPackage.length() > 0) {
            if (isObserved(lastPackage)) {
                onTopPackageChanged(lastPackage, false);
            }
            if (lastPackage.equals(demoPackage)) {
                onActivityChanged(ActivityState.FINISH, lastActivity);
            }
        }
        if (topPackage.length() > 0) {
            if (isObserved(topPackage)) {
                onTopPackageChanged(topPackage, true);
            }
            if (topPackage.equals(demoPackage)) {
                onActivityChanged(ActivityState.RESUME, top);
            }
        }
    }
}
