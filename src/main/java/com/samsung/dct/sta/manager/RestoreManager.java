package com.samsung.dct.sta.manager;

import android.content.Context;

/**
 * One part of the demo state. StaService calls onBackup once the demo content is installed (and
 * on request) and onRestore on a demo reset; initManager at start and, with deinitManager, again
 * after an install. Managers that cache nothing keep the empty init and deinit.
 */
public abstract class RestoreManager {
    protected final Context mContext;

    protected RestoreManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void initManager() {
    }

    public void deinitManager() {
    }

    public abstract void onBackup();

    public abstract void onRestore();
}
