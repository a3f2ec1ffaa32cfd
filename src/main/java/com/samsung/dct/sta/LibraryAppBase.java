package com.samsung.dct.sta;

import android.app.Application;
import android.content.Context;
import android.os.UserHandle;

/**
 * Application base: keeps the application context and the user id of this process.
 */
public class LibraryAppBase extends Application {
    private static Context sAppContext;
    public static int myUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        myUserId = UserHandle.myUserId();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
