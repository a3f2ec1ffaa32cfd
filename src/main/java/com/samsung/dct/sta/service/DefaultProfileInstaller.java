/*
 * The work runs in InstallTask off the main thread. The caller passes the context as the first
 * execute argument, and only params[0] is read.
 */
package com.samsung.dct.sta.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.Preference;

/**
 * Applies the default configuration profile ("None"): marks it current in Preference and
 * announces it with the set-default-configuration-profile broadcast.
 */
public class DefaultProfileInstaller {
    private static final String LOG_TAG = "DefaultProfileInstaller";
    private static final String ACTION_SET_DEFAULT_PROFILE = "com.samsung.action.set.default.configuration.profile";

    public static class InstallTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            Log.i(LOG_TAG, "install default profile");
            Preference pref = Preference.getInstance(context);
            // The three preference writes finish before the broadcast, so a receiver that reads
            // Preference already sees the default profile as current.
            pref.setCurrentCPUID(Preference.DEFAULT_PROFILE_UID);
            pref.setCurrentCPName(Preference.DEFAULT_PROFILE_NAME);
            pref.setDefaultCP(true);
            context.sendBroadcast(new Intent(ACTION_SET_DEFAULT_PROFILE));
            return null;
        }
    }
}
