/*
 * Runs a long-lived foreground service that keeps a device in a looping retail demo. It installs
 * demo content on request through a binder stub, and backs up and restores device state through an
 * ordered list of RestoreManager objects. Top-package changes, input timeouts and screen events
 * switch a user-session flag. Ending a session arms password-reset and demo-reset alarms, and
 * starting one cancels them. Backup, restore, install, uninstall and the reboot-time app policy
 * all serialize on one lock object. Repeating, per-device staggered compliance alarms start
 * ComplianceIntentService, and an analytics thread linked to an input thread starts and stops log
 * collection as sessions change.
 */
package com.samsung.dct.sta.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.analytics.AnalyticsHandlerThread;
import com.samsung.dct.sta.apps.AppsManager;
import com.samsung.dct.sta.compliance.ComplianceIntentService;
import com.samsung.dct.sta.config.Config;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.input.IInputEventListener;
import com.samsung.dct.sta.input.InputHandlerThread;
import com.samsung.dct.sta.kids.KidsModeProvider;
import com.samsung.dct.sta.launcher.HSManager;
import com.samsung.dct.sta.manager.AppRestoreManager;
import com.samsung.dct.sta.manager.HomeScreenRestoreManager;
import com.samsung.dct.sta.manager.KidsModeRestoreManager;
import com.samsung.dct.sta.manager.MediaRestoreManager;
import com.samsung.dct.sta.manager.RestoreManager;
import com.samsung.dct.sta.manager.SettingRestoreManager;
import com.samsung.dct.sta.media.MediaManager;
import com.samsung.dct.sta.model.InstallInfoByUser;
import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.model.config.StoreDefineAccount;
import com.samsung.dct.sta.power.PowerOptimizer;
import com.samsung.dct.sta.service.installer.RetailMediaInstallerCallback;
import com.samsung.dct.sta.storage.IRMSettingsObserver;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.DeviceUtils;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.RetailModePolicyUtil;
import com.samsung.dct.utils.StaUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IRMSettingsObserver so that onRMSettingsUpdated receives RMSettings changes once
 * onCreate registers it; onDestroy unregisters it again.
 */
public class StaService extends Service implements IRMSettingsObserver {
    private static final String LOG_TAG = "StaService";
    private static final String EDGE_COCKTAILBAR_PACKAGE = "com.samsung.android.app.cocktailbarservice";
    private static final int NOTFICATION_ID = 1;
    public static final String SCREENSAVER_ENABLED = "screensaver_enabled";
    /**
     * Each alarm action is built from the class name, and alarmReceiver compares actions against
     * these exact strings, so a sender must build the action the same way.
     */
    public static final String ACTION_DEMO_RESET_ALARM = StaService.class.getName() + ".ACTION_STA_ALARM";
    private final String ACTION_REBOOT_ALARM = StaService.class.getName() + ".ACTION_REBOOT_ALARM";
    private final String ACTION_PASSWORD_RESET_ALARM = StaService.class.getName() + ".ACTION_PASSWORD_RESET_ALARM";
    /**
     * Delay in milliseconds between the end of a user session and the password-reset alarm, so the
     * reset runs 30 seconds after the demo app comes back to the top.
     */
    private final int PASSWORD_RESET_BACK_INTERVAL = 30 * 1000;
    final String ACTION_LOCKPATTERN_CLEAR = "com.sec.android.LockPattern.CLEAR";

    EnterpriseDeviceManager mEdm;
    private NotificationManager mNotficationMgr;
    private AlarmManager mAlarmMgr;
    private PendingIntent mDemoResetAlarm;
    private PendingIntent mPasswdResetAlarm;
    private PendingIntent mRebootAlarm;
    private PendingIntent mComplianceAlarm;
    private PendingIntent mComplianceRetryAlarm;
    /**
     * True only while installRetailFiles runs; screenReceiver ignores screen events, and
     * activityObserver and createAnalyticsThread hold back input-thread messages, while it is set.
     */
    private boolean mIsInstalling = false;
    /**
     * Number of compliance retries already scheduled in the current cycle; alarmReceiver allows at
     * most three before it resets the count and waits for the next repeating alarm.
     */
    private int mRetryCount = 0;
    /**
     * Tracks whether a shopper is using the device (demo app not on top); only startUserSession
     * changes it, and that method is synchronized.
     */
    private boolean mUserSessionInProgress = false;
    /**
     * Order matters: onCreate adds media, app, home screen, settings, then kids-mode managers, and
     * every backup, restore, init and re-init pass walks the list in that order.
     */
    private List<RestoreManager> mRestoreMgr;
    RetailMediaInstaller mMediaInstaller;
    private RetailAppContentInstaller mAppContentInstaller;
    private AnalyticsHandlerThread mHandlerThread;
    private AccountListener mAccountListener;
    /**
     * Holds the pending delayed stop of log collection; a new session cancels it so a stop
     * scheduled by the previous session end cannot cut the new session short.
     */
    private Timer mTimer = null;
    /**
     * Shared monitor that keeps backup, restore, install, uninstall and the reboot-time
     * application policy from overlapping, since startRestore and setApplicationPolicy run on
     * their own threads.
     */
    private Object mLockRollbackService = new Object();
    /**
     * Handler of the analytics thread; it stays null until createAnalyticsThread gets past the
     * server-config check, and the analytics start and stop paths only log when it is null.
     */
    private Handler mHandler;
    /**
     * Configured account patterns: accountType must match exactly and accountStr is a regular
     * expression; mStoreAccounts below holds the accounts actually on the device.
     */
    private List<StoreAccount> mAccountPatterns = new ArrayList<StoreAccount>();
    private List<StoreAccount> mStoreAccounts = new ArrayList<StoreAccount>();
    private PowerOptimizer mPowerOptimizer;
    private InputHandlerThread mInputHandlerThread;

    /**
     * Runs on the Timer thread and only posts MSG_STOP_LOG_COLLECTION to the analytics handler, so
     * the actual stop work happens on the analytics thread.
     */
    private class StopLogCollectionTask extends TimerTask {
        public void run() {
            if (mHandler == null) {
                Log.e(LOG_TAG, "Handler is null");
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(AnalyticsHandlerThread.MSG_STOP_LOG_COLLECTION));
            }
        }
    }

    /**
     * Called whenever the device account list changes, and once right after registration; it takes
     * a fresh snapshot of accounts and reapplies the removal block to any matching ones.
     */
    private class AccountListener implements OnAccountsUpdateListener {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            initStoreAccounts();
            applyStoreAccountPolicy();
        }
    }

    /**
     * Plain type and name pair; in mAccountPatterns the name is a regex and in mStoreAccounts it
     * is a real account name.
     */
    private class StoreAccount {
        String accountType;
        String accountStr;

        public StoreAccount(String accountType, String accountStr) {
            this.accountType = accountType;
            this.accountStr = accountStr;
        }
    }

    private final IInputEventListener mListener = new IInputEventListener() {
        @Override
        public void onInputTimeout() {
            Log.t(LOG_TAG, "onInputTimeout");
            // An input timeout ends the session (arming the reset alarms), puts back the home
            // screen if kids home is active, and then brings the demo app back to the front.
            startUserSession(false);
            restoreLauncher();
            String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
            if (demoPackageName != null) {
                startApplication(demoPackageName);
            } else {
                Log.w(LOG_TAG, "Can not find RetailDemo Package!");
            }
        }

        @Override
        public void onInputEvent() {
            Log.t(LOG_TAG, "onInputEvent");
            // Each input event calls this; startUserSession returns early when a session is
            // already running, so repeated events only relaunch the edge bar when configured.
            startUserSession(true);
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen events are ignored during installation so a screen-off cannot arm a demo
            // reset while content is being replaced.
            if (mIsInstalling) {
                Log.d(LOG_TAG, "ignore screen evnet while installing contents");
            } else if (!DeviceUtils.isCoverOpen()) {
                Log.d(LOG_TAG, "S-View cover is closed, ignore screen on/off notification");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(LOG_TAG, "ACTION_SCREEN_OFF Event");
                ConfigSettings cfg = ConfigSettings.instance(StaService.this);
                // When the screen is allowed to stay off, screen-off arms no timer; otherwise
                // turning the screen off schedules a demo reset after the configured interval.
                if (!cfg.allowScreenOff()) {
                    setDemoResetTimer();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(LOG_TAG, "ACTION_SCREEN_ON Event");
                String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
                Log.d(LOG_TAG, "DemoPackage" + demoPackageName);
                if (demoPackageName != null && demoPackageName.length() > 0) {
                    // If the screen turns on while another app is on top, a shopper is
                    // mid-session, so the pending demo reset is dropped; with the demo app on top
                    // the timer keeps running.
                    if (!StaUtils.getTopPackage(StaService.this).equals(demoPackageName)) {
                        cancelDemoResetTimer();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reboot alarm is an RTC time computed from local wall-clock time, so any date,
            // time or zone change requires recomputing the next 03:00.
            registerRebootAlarm();
        }
    };

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.KITKAT) public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DEMO_RESET_ALARM)) {
                Log.d(LOG_TAG, "Timer Event");
                // startRestore checks for installed content and does the heavy work on its own
                // thread, so this receiver returns quickly.
                if (StaUtils.isDemoResetEnabled()) {
                    startRestore(true);
                }
            } else if (action.equals(ACTION_PASSWORD_RESET_ALARM)) {
                Log.d(LOG_TAG, "Password reset - Timer Event");
                resetPassword(false);
            } else if (action.equals(ACTION_REBOOT_ALARM)) {
                // Builds today's 03:00:00.000 in local time to compare against the moment the
                // alarm actually fired.
                Calendar cal = new GregorianCalendar();
                Date now = new Date();
                cal.setTime(now);
                cal.set(Calendar.HOUR_OF_DAY, 3);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                long resetBaseTime = cal.getTime().getTime();
                long diff = now.getTime() - resetBaseTime;
                // Reboots only when the alarm lands within 5 seconds of 03:00. Example: firing at
                // 03:00:02 gives diff 2000 ms and reboots; firing at 03:07 gives diff 420000 ms
                // and only reschedules.
                if (Math.abs(diff) < 5 * 1000) {
                    Log.t(LOG_TAG, "Rebooting");
                    // Power-off is blocked in onCreate, so it must be allowed again before the
                    // enterprise reboot call.
                    RetailModePolicyUtil.allowPowerOff(StaService.this, true);
                    mEdm.reboot("Retail Mode");
                }
                // setExact is one-shot, so the receiver re-arms it for the same 03:00 one day
                // later; on older releases registerRebootAlarm uses setRepeating and no re-arm is
                // needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAlarmMgr.cancel(mRebootAlarm);
                    mAlarmMgr.setExact(AlarmManager.RTC, resetBaseTime + AlarmManager.INTERVAL_DAY, mRebootAlarm);
                }
            } else if (action.equals(StaService.class.getName() + ".ACTION_STA_COMPLIANCE")
                    || action.equals(StaService.class.getName() + ".ACTION_STA_COMPLIANCE.retry")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date());
                Log.d(LOG_TAG, "Compliance timer event : " + currentDateandTime);
                ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Reads the package of the top task, used below to tell whether the demo app is
                // showing.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                String topPackageName = tasks.get(0).topActivity.getPackageName();
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                Log.d(LOG_TAG, "topPackageName : " + topPackageName);
                Log.d(LOG_TAG, "isScreenOn : " + isScreenOn);
                String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
                if (demoPackageName == null) {
                    demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
                }

                // A non-demo app on a lit screen means a shopper is using the device, so the
                // report is deferred. Up to three retries are scheduled, each interval/6 later
                // (one hour with the 6-hour default); after the third the count resets and this
                // cycle sends nothing.
                if (!(topPackageName.equals(demoPackageName)) && isScreenOn) {
                    Log.d(LOG_TAG, "mRetryCount : " + mRetryCount);
                    if (mRetryCount < 3) {
                        startComplianceRetry();
                        mRetryCount++;
                    } else {
                        mRetryCount = 0;
                    }
                } else {
                    // Demo on top or screen off: the retry count is cleared and a report of type
                    // "compliance" is handed to ComplianceIntentService.
                    mRetryCount = 0;
                    Intent complianceIntent = new Intent(context, ComplianceIntentService.class);
                    complianceIntent.putExtra("extra_report_type", "compliance");
                    context.startService(complianceIntent);
                }
            }
        }
    };

    /**
     * Binder implementation returned by onBind; every call runs on a binder thread, not the main
     * thread.
     */
    private final class StaServiceStub extends IStaService.Stub {
        @Override
        public boolean installRetailFiles(String password, String optionalDir, final IRetailMediaInstallerCallback callback)
                throws RemoteException {
            try {
                // The order matters: mark installing, stop input monitoring and cancel the demo
                // reset before touching content, so no session change or restore runs in the
                // middle of the install.
                mIsInstalling = true;
                if (mInputHandlerThread != null) {
                    mInputHandlerThread.sendMessage(InputHandlerThread.MSG_STOP);
                }
                cancelDemoResetTimer();
                // With content already present, the demo app may be force-stopped again and the
                // device is first returned to its saved state before the new content overwrites
                // it.
                if (StaUtils.isContentsInstalled(StaService.this)) {
                    setApplicationForceStopDisable(false, StaUtils.getRetailDemoPackageName(StaService.this));
                    onRestore();
                }

                // Adapter that forwards installer progress to the remote caller; a RemoteException
                // from a dead caller is swallowed so the install carries on.
                RetailMediaInstallerCallback installerCallback = new RetailMediaInstallerCallback() {

                    @Override
                    public void onStartInstallApplication() {
                        try {
                            callback.onStartInstallApplication();
                        } catch (RemoteException e) {
                        }
                    }

                    @Override
                    public void onStartExtractObb() {
                        try {
                            callback.onStartExtractObb();
                        } catch (RemoteException e) {
                        }
                    }

                    @Override
                    public void onStartCopyObb() {
                        try {
                            callback.onStartCopyObb();
                        } catch (RemoteException e) {
                        }
                    }

                    @Override
                    public void onStartCofiguringDevice() {
                        try {
                            callback.onStartCofiguringDevice();
                        } catch (RemoteException e) {
                        }
                        
                    }   
                    
                };
                
                setApplicationForceStopDisable(true, "com.samsung.android.app.watchmanager");
                // onInstall reloads Config, so the managers are re-initialized afterwards to read
                // the new configuration before the first backup records the new baseline.
                onInstall(password, optionalDir, installerCallback);
                installerCallback.onStartCofiguringDevice();
                reinitRestoreManagers();
                onBackup();

                // Restoring straight after the backup pushes the saved baseline back through every
                // manager, so the device matches what later demo resets will restore.
                onRestore();
                // Apps named in the configuration are protected from force-stop, on top of the
                // demo app protected further down.
                Set<String> preventForceStopAppsList = AppsManager.getPreventForceStopApps(getApplicationContext());
                for (String app_pkg : preventForceStopAppsList) {
                    setApplicationForceStopDisable(true, app_pkg);
                }
                ConfigSettings cfg = ConfigSettings.instance(StaService.this.getApplicationContext());
                RMSettings settings = RMSettings.getInstance(getApplicationContext());
                settings.setSetting(
                        "install-date-time",
                        DeviceUtils.getCurrentTime());
                RetailModePolicyUtil.allowMultiUser(StaService.this, cfg.allowMultiUser());
                RetailModePolicyUtil.allowSVoice(StaService.this, cfg.allowSVoice());

                restrictAirplaneMode();

                // A second backup captures the state after multi-user, voice, airplane-mode and
                // install-time settings were applied, making it the baseline for later resets.
                onBackup();
                mIsInstalling = false;
                String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
                // Observation of the demo package, the system UI and the "*" wildcard restarts
                // here because onCreate may have started it before the demo package was known.
                activityObserver.startTopPackageObserving(StaService.this, demoPackageName);
                activityObserver.startTopPackageObserving(StaService.this, "com.android.systemui");
                activityObserver.startTopPackageObserving(StaService.this, "*");

                if (mInputHandlerThread != null) {
                    mInputHandlerThread.sendMessage(InputHandlerThread.MSG_START);
                }

                // Both branches return true: a missing demo package is only logged and does not
                // count as a failed install.
                if (demoPackageName != null) {
                    setApplicationForceStopDisable(true, demoPackageName);
                    startApplication(demoPackageName);
                    return true;
                } else {
                    Log.w(LOG_TAG, "Can not find RetailDemo Package!");
                }
                return true;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Install Failed !!" + e);
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "Install Failed !!" + e);
            }
            mIsInstalling = false;
            return false;
        }

        @Override
        public void uninstallRetailFiles() throws RemoteException {
            try {
                // IOException is only logged, so the remote caller cannot tell a failed uninstall
                // from a successful one.
                onUninstall();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Uninstall Failed !!", e);
            }
        }

        @Override
        public void doResetBack() throws RemoteException {
            onRestore();
        }

        @Override
        public void doBackup() throws RemoteException {
            onBackup();
        }

        @Override
        public void startComplianceMonitoring() throws RemoteException {
            Log.t(LOG_TAG, "startComplianceMonitoring");
            // Same three steps onCreate runs when content is already installed; calling them again
            // replaces the compliance alarm, the analytics thread and the account listener.
            createComplianceAlarm();
            createAnalyticsThread();
            initAccountRestrictions();
        }

        @Override
        public void resetComplianceAlram() throws RemoteException {
            if (mAlarmMgr != null) {
                // Cancelling then recreating picks up a changed reporting interval and recomputes
                // the staggered start time.
                mAlarmMgr.cancel(mComplianceAlarm);
                createComplianceAlarm();
            } else {
                Log.e(LOG_TAG, "Alram Manager is null");
            }
        }

        @Override
        public void onDecryptionStart() {
            Log.d(LOG_TAG, "OnDecryptionStart event");
            if (mInputHandlerThread != null) {
                // Only stops input monitoring; nothing here restarts it, so a later MSG_START from
                // the activity observer or an install is needed.
                mInputHandlerThread.sendMessage(InputHandlerThread.MSG_STOP);
            }
        }
    }

    /**
     * Called from the input thread listener and the activity observer, hence synchronized. A call
     * with the current state does nothing except relaunch the edge bar on a repeated start; a real
     * change arms or cancels both reset alarms, toggles power saving and starts or stops
     * analytics.
     */
    private synchronized void startUserSession(boolean started) {
        if (mUserSessionInProgress == started) {
            if (started && ConfigSettings.instance(this).disallowEdgeBarDuringDemoLoop()) {
                launchEdgeBar();
            }
            return;
        }

        if (!started) {
            Log.t(LOG_TAG, "User session ended");
            // Ending: the password reset fires 30 seconds later and the demo reset after the
            // configured interval, both from now.
            resetPasswordTimer();
            setDemoResetTimer();
            if (mPowerOptimizer != null) {
                Log.d(LOG_TAG, "setPowerSaveMode : true");
                mPowerOptimizer.setPowerSaveMode(true);
            } else {
                Log.e(LOG_TAG, "Power optimizer not initalized");
            }
            stopAnalyticsCollection();
        } else {
            Log.t(LOG_TAG, "User session started");
            // Starting: both pending resets are cancelled so nothing resets the device under the
            // shopper.
            mAlarmMgr.cancel(mPasswdResetAlarm);
            cancelDemoResetTimer();
            if (mPowerOptimizer != null) {
                Log.d(LOG_TAG, "setPowerSaveMode : false");
                mPowerOptimizer.setPowerSaveMode(false);
            } else {
                Log.e(LOG_TAG, "Power optimizer not initalized");
            }
            startAnalyticsCollection();
        }
        // Updated only after all side effects, so the early-return test above sees the previous
        // state until the transition is complete.
        mUserSessionInProgress = started;
    }

    /**
     * Each disallow helper follows one pattern: it acts only when the matching "DuringDemoLoop"
     * config flag is set and passes the inverted flag as "enabled"; with the flag off the key or
     * feature is left untouched.
     */
    private void disallowHomeKey(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowHomekeyDuringDemoLoop()) {
            RetailModePolicyUtil.enableHomeKey(getApplicationContext(), allowed);
        }
    }

    private void restrictAirplaneMode() {
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        // Airplane mode is enabled exactly when the configuration does not restrict it.
        RetailModePolicyUtil.enableAirplaneMode(getApplicationContext(), !cfg.restrictAirplaneMode());
    }

    private void disallowRecentAppsKey(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowRecentAppsKeyDuringDemoLoop()) {
            RetailModePolicyUtil.enableRecentAppsKey(getApplicationContext(), allowed);
        }
    }

    private void disallowStatusBar(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowStatusbarDuringDemoLoop()) {
            RetailModePolicyUtil.enableStatusBar(getApplicationContext(), allowed);
        }
    }

    private void disallowTaskManager(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowTaskManagerDuringDemoLoop()) {
            RetailModePolicyUtil.enableTaskManager(getApplicationContext(), allowed);
        }
    }

    private void disallowSFinder(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowSFinderDuringDemoLoop()) {
            RetailModePolicyUtil.enableSFinder(getApplicationContext(), allowed);
        }
    }

    private void disallowMWToolbar(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowMwToolbarDuringDemoLoop()) {
            RetailModePolicyUtil.enableMWToolbar(getApplicationContext(), allowed);
        }
    }

    private void disallowSPen(boolean disallowed) {
        boolean allowed = !disallowed;
        ConfigSettings cfg = ConfigSettings.instance(getApplicationContext());
        if (cfg.disallowSPenDuringDemoLoop()) {
            RetailModePolicyUtil.enableSPen(getApplicationContext(), allowed);
        }
    }

    private ActivityObserver activityObserver = new ActivityObserver() {
        // Last package reported as becoming top; only isTop events update it, and the branches
        // below use it to tell where the user came from.
        private String lastTopPackageName = "";

        @Override
        void onTopPackageChanged(String packageName, boolean isTop) {
            Log.d(LOG_TAG, packageName + " isTop: " + isTop);
            Log.d(LOG_TAG, "lastTopPackageName: " + lastTopPackageName);
            String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
            // Without a known demo package none of the session or lock logic applies.
            if (demoPackageName == null || demoPackageName.length() == 0) {
                return;
            }

            if (packageName.equals(demoPackageName)) {
                // The demo app on top means no shopper session, so isTop=true ends the session and
                // false starts one; the input thread is told to watch the demo (MSG_DEMO_ON_TOP)
                // or to start timing input.
                startUserSession(!isTop);
                if (!mIsInstalling && mInputHandlerThread != null) {
                    if (isTop) {
                        mInputHandlerThread.sendMessage(InputHandlerThread.MSG_DEMO_ON_TOP);
                    } else {
                        mInputHandlerThread.sendMessage(InputHandlerThread.MSG_START);
                    }
                }
            }

            // Any ordinary app coming to the top lifts every demo-loop restriction so the shopper
            // can use the device freely.
            if (!packageName.equals("com.android.systemui") &&
                !packageName.equals("android") &&
                 !packageName.equals(demoPackageName) &&
                  isTop) {
                disallowHomeKey(false);
                disallowRecentAppsKey(false);
                disallowStatusBar(false);
                disallowSFinder(false);
                disallowTaskManager(false);
                disallowMWToolbar(false);
                disallowSPen(false);
            }

            // Restrictions are applied once when the demo arrives from another package; a repeated
            // top event for the demo does not reapply them.
            if (packageName.equals(demoPackageName) &&
                isTop && !lastTopPackageName.equals(demoPackageName)) {
                disallowHomeKey(true);
                disallowRecentAppsKey(true);
                disallowStatusBar(true);
                disallowSFinder(true);
                disallowTaskManager(true);
                disallowMWToolbar(true);
                disallowSPen(true);
            }

            // System UI and "android" overlays keep the state of whatever was underneath. Example:
            // demo on top, then the shade opens, so lastTop is the demo and restrictions stay on;
            // after it closes, the demo becomes top with lastTop "com.android.systemui", so
            // restrictions are applied again.
            if (packageName.equals("com.android.systemui")) {
                if (isTop){
                    if (lastTopPackageName.equals(demoPackageName)) {
                        // Coming from demo app.
                        disallowHomeKey(true);
                        disallowRecentAppsKey(true);
                        disallowStatusBar(true);
                        disallowSFinder(true);
                        disallowTaskManager(true);
                        disallowMWToolbar(true);
                        disallowSPen(true);
                    } else {
                        // Coming from some other package.
                        disallowHomeKey(false);
                        disallowRecentAppsKey(false);
                        disallowStatusBar(false);
                        disallowSFinder(false);
                        disallowTaskManager(false);
                        disallowMWToolbar(false);
                        disallowSPen(false);
                    }
                }
            }

            if (packageName.equals("android")) {
                if (isTop) {
                    if (lastTopPackageName.equals(demoPackageName)) {
                        //coming from demo app.
                        disallowHomeKey(true);
                        disallowRecentAppsKey(true);
                        disallowStatusBar(true);
                        disallowSFinder(true);
                        disallowTaskManager(true);
                        disallowMWToolbar(true);
                        disallowSPen(true);
                    } else {
                        //coming from some other package.
                        disallowHomeKey(false);
                        disallowRecentAppsKey(false);
                        disallowStatusBar(false);
                        disallowSFinder(false);
                        disallowTaskManager(false);
                        disallowMWToolbar(false);
                        disallowSPen(false);
                    }
                }
            }

            // Recording only isTop events keeps "leaving" notifications from overwriting the
            // package that is actually in front.
            if (isTop) {
                lastTopPackageName = packageName;
            }
        }

        @Override
        void onActivityChanged(ActivityState state, ComponentName componentName) {
            switch (state) {
                case FINISH:
                    // FINISH is treated as leaving the demo flow: no pending reset and normal
                    // power. RESUME arms the reset and power saving, mirroring the session end in
                    // startUserSession.
                    cancelDemoResetTimer();
                    Log.t(LOG_TAG, "setPowerSaveMode : false");
                    if (mPowerOptimizer != null) {
                        mPowerOptimizer.setPowerSaveMode(false);
                    } else {
                        Log.e(LOG_TAG, "Power optimizer not initalized");
                    }
                    break;
                case RESUME:
                    setDemoResetTimer();
                    Log.t(LOG_TAG, "setPowerSaveMode : true");
                    if (mPowerOptimizer != null) {
                        mPowerOptimizer.setPowerSaveMode(true);
                    } else {
                        Log.e(LOG_TAG, "Power optimizer not initalized");
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void resetDefaultLauncher() {
        // Makes the home launcher the default again and leaves kids home, so the next shopper does
        // not land in whichever launcher the last one picked.
        HSManager hsMgr = HSManager.getInstance(getApplicationContext());
        hsMgr.resetDefaultLauncher();
        KidsModeProvider.exitKidsHome(getApplicationContext());
    }

    private void restoreLauncher() {
        try {
            boolean isKidshome = KidsModeProvider
                    .isKidsHome(getApplicationContext());
            // Home screen state is restored only while kids home is active; any failure is logged
            // so the input-timeout path still relaunches the demo.
            if (isKidshome) {
                HomeScreenRestoreManager.getInstance(getApplicationContext()).onRestore();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "restoreLauncher failed", e);
        }
    }

    private BroadcastReceiver profileListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch to the default profile is only logged; a change or uninstall reapplies
            // permissions on the content destination directory.
            if (action.equals("com.samsung.action.set.default.configuration.profile")) {
                Log.i(LOG_TAG, "profile changed to None!!");
            } else if (action
                    .equals("com.samsung.action.set.uninstall.configuration.profile")) {
                Log.i(LOG_TAG, "profile unsintalled!!");
                FileUtils.changeDirPermission(StaPath.DEFAULT_DST_PATH);
            } else if (action.equals("com.samsung.action.set.change.configuration.profile")) {
                Log.i(LOG_TAG, "profile changed!!");
                FileUtils.changeDirPermission(StaPath.DEFAULT_DST_PATH);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final StaServiceStub mBinder = new StaServiceStub();

    @Override
    public void onCreate() {
        super.onCreate();
        mNotficationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = new Notification();
        // The notification is posted with startForeground and then posted again with FLAG_NO_CLEAR
        // under the same id, so the user cannot clear it.
        startForeground(NOTFICATION_ID, noti);
        noti.flags |= Notification.FLAG_NO_CLEAR;
        mNotficationMgr.notify(NOTFICATION_ID, noti);

        // Config is loaded before anything below reads ConfigSettings or Config.
        Config.loadConfig(this);

        Context ctxt = getApplicationContext();
        PackageManager pm = getPackageManager();
        // Makes sure this app's launcher component is enabled on every service start.
        pm.setComponentEnabledSetting(StaUtils.getLauncher(ctxt),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                0);

        Log.i(LOG_TAG, "onCreate");
        try {
            // A failure here is only logged and mEdm stays null; later enterprise calls rely on
            // this field.
            mEdm = (EnterpriseDeviceManager) getApplicationContext().getSystemService(
                    EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "get EDM Failure.", e);
        }

        try {
            EnterpriseDeviceManager.EnterpriseSdkVersion version = mEdm.getEnterpriseSdkVer();
            // Older enterprise SDK levels are only warned about; startup continues either way.
            if (version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) {
                Log.w(LOG_TAG, "this platform is not supported");
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Platform support failure.", e);
        }
        // Creates the "sta" and "appcontent" directories under the app files directory; mkdir has
        // no effect when they already exist.
        getFileStreamPath("sta").mkdir();
        getFileStreamPath("appcontent").mkdir();
        mAlarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        IntentFilter alarmFilter = new IntentFilter();

        Intent intentAlarm = new Intent(ACTION_DEMO_RESET_ALARM);
        // All five PendingIntents use request code 0 but different actions, so they are separate
        // alarms and cancelling one leaves the others.
        mDemoResetAlarm = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
        alarmFilter.addAction(ACTION_DEMO_RESET_ALARM);

        Intent intentPasswdResetAlarm = new Intent(ACTION_PASSWORD_RESET_ALARM);
        mPasswdResetAlarm = PendingIntent.getBroadcast(this, 0, intentPasswdResetAlarm, 0);
        alarmFilter.addAction(ACTION_PASSWORD_RESET_ALARM);

        Intent intentRebootAlarm = new Intent(ACTION_REBOOT_ALARM);
        mRebootAlarm = PendingIntent.getBroadcast(this, 0, intentRebootAlarm, 0);
        alarmFilter.addAction(ACTION_REBOOT_ALARM);

        Intent intentComplianceAlarm = new Intent(StaService.class.getName() + ".ACTION_STA_COMPLIANCE");
        mComplianceAlarm = PendingIntent.getBroadcast(this, 0, intentComplianceAlarm, 0);
        alarmFilter.addAction(StaService.class.getName() + ".ACTION_STA_COMPLIANCE");

        Intent intentComplianceRetryAlarm = new Intent(StaService.class.getName() + ".ACTION_STA_COMPLIANCE.retry");
        mComplianceRetryAlarm = PendingIntent.getBroadcast(this, 0, intentComplianceRetryAlarm, 0);
        alarmFilter.addAction(StaService.class.getName() + ".ACTION_STA_COMPLIANCE.retry");

        // Not exported: only this app's own alarms reach it (through a signature permission
        // before API 33), so no other app can reset the password or the demo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alarmReceiver, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alarmReceiver, alarmFilter, getPackageName() + ".permission.STA_ALARM", null);
        }
        // The same receiver and filter are also registered with LocalBroadcastManager, so code
        // inside this process can fire these actions without a system broadcast.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(alarmReceiver, alarmFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeChangeReceiver, timeFilter);

        // Power-off stays blocked while the service runs; only the 03:00 reboot path allows it
        // again.
        RetailModePolicyUtil.allowPowerOff(this, false);
        registerRebootAlarm();
        registerProfileListReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            registerDayDreamChangeObserver();
        }

        mRestoreMgr = new ArrayList<RestoreManager>();

        mMediaInstaller = new RetailMediaInstallerUsingObb(this);
        mAppContentInstaller = new RetailAppContentInstaller(this);

        SettingRestoreManager settingManager = SettingRestoreManager.getInstance(this);

        mRestoreMgr.add(MediaRestoreManager.getInstance(this));
        mRestoreMgr.add(new AppRestoreManager(this));
        mRestoreMgr.add(HomeScreenRestoreManager.getInstance(this));
        mRestoreMgr.add(settingManager);
        mRestoreMgr.add(KidsModeRestoreManager.getInstance(this));
        // PowerOptimizer gets the same SettingRestoreManager instance that is in mRestoreMgr.
        mPowerOptimizer = new PowerOptimizer(this, settingManager);

        // Observation starts before the restore managers are initialized, with a demo package that
        // may still be null before content is installed; installRetailFiles starts it again
        // afterwards.
        activityObserver.startTopPackageObserving(this, StaUtils.getRetailDemoPackageName(StaService.this));
        activityObserver.startTopPackageObserving(this, "com.android.systemui");
        activityObserver.startTopPackageObserving(this, "*");

        initRestoreManagers();

        // After a reboot or service restart with content present, the uninstall and force-stop
        // policies, compliance alarm and analytics thread are set up again.
        if (StaUtils.isContentsInstalled(this)) {
            Log.t(LOG_TAG, "on reboot");
            setApplicationPolicy();
            createComplianceAlarm();
            createAnalyticsThread();
        }

        // Runs whether or not content is installed; it does nothing unless Config lists accounts.
        initAccountRestrictions();
        RMSettings.getInstance(this).registerObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String packageReplaced = intent.getStringExtra("isPackageReplaced");
            // The extra is a string, and parseBoolean treats only "true", ignoring case, as true;
            // a null intent after a system restart is skipped.
            if (Boolean.parseBoolean(packageReplaced)) {
                mMediaInstaller.deleteApkFile();
                // The default profile is installed in the background only when no content is
                // installed and none was updated.
                if (!StaUtils.isContentsInstalled(this) && !StaUtils.isContentsUpdated(this)) {
                    new DefaultProfileInstaller.InstallTask().execute(this);
                }
            }
        }
        // Uses the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered in the reverse of their roles in onCreate; unregistering one
        // that was never registered would throw.
        mNotficationMgr.cancel(NOTFICATION_ID);
        stopForeground(true);
        RMSettings.getInstance(this).unregisterObserver(this);
        unregisterReceiver(alarmReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(timeChangeReceiver);
        unregisterReceiver(profileListReceiver);
        if (mAccountListener != null) {
            AccountManager.get(this).removeOnAccountsUpdatedListener(mAccountListener);
        }
    }

    /**
     * Each manager is initialized on its own so one failure does not stop the rest.
     */
    public void initRestoreManagers() {
        Log.v(LOG_TAG, "init RestoreManager ");
        for (RestoreManager rm : mRestoreMgr) {
            try {
                rm.initManager();
            } catch (Exception e) {
                Log.e(LOG_TAG, "initRestoreManagers Failed " + rm.getClass().getName(), e);
            }
        }
    }

    public void reinitRestoreManagers() {
        Log.v(LOG_TAG, "re-init RestoreManager ");
        for (RestoreManager rm : mRestoreMgr) {
            try {
                // Each manager is torn down before it is initialized again, so it rereads
                // configuration that was just reloaded.
                rm.deinitManager();
                rm.initManager();
            } catch (Exception e) {
                Log.e(LOG_TAG, "reinitRestoreManagers Failed " + rm.getClass().getName(), e);
            }
        }
    }

    public void onBackup() {
        // The pending password-reset alarm is cancelled, and the password reset if configured,
        // even when no content is installed.
        resetPassword(false);
        if (!StaUtils.isContentsInstalled(this)) {
            Log.i(LOG_TAG, "onBackup - retail media is not installed");
            return;
        }
        synchronized (mLockRollbackService) {
            Log.v(LOG_TAG, "onBackup ");
            for (RestoreManager rm : mRestoreMgr) {
                try {
                    rm.onBackup();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "onBackup Failed " + rm.getClass().getName(), e);
                }
            }
        }
        // Recent tasks are cleared after the backup so the new baseline starts with an empty
        // recents list.
        wipeRecentTask();
    }

    private void onRestore() {
        if (!StaUtils.isContentsInstalled(this)) {
            Log.i(LOG_TAG, "onRestore - retail media is not installed");
            return;
        }

        synchronized (mLockRollbackService) {
            Log.v(LOG_TAG, "onRestore ");
            for (RestoreManager rm : mRestoreMgr) {
                try {
                    Log.d(LOG_TAG, "++ onRestore - " + rm.getClass().getName());
                    rm.onRestore();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "OnRestore Failed " + rm.getClass().getName(), e);
                }
            }
            // The media scan runs after every manager has restored its files, still under the
            // lock, so the media index reflects the restored content.
            sendMediaScanStartIntent();
        }
    }

    private void startRestore(final boolean lockNow) {
        Log.i(LOG_TAG, "++startRestore");
        if (!StaUtils.isContentsInstalled(this)) {
            Log.i(LOG_TAG, "onRestore - retail media is not installed");
            return;
        }
        final Context ctxt = this;
        // The restore runs off the caller's thread because it is triggered from alarmReceiver.
        // Order: password reset, state restore, app content reinstall, recents wipe, then clear
        // the temporary demo-reset setting.
        Thread t = new Thread(new Runnable() {
            public void run() {
                resetPassword(lockNow);
                onRestore();
                mAppContentInstaller.install();
                wipeRecentTask();
                ConfigSettings.instance(ctxt).disableTempDemoReset();
            }
        });
        t.start();
    }

    private void onInstall(String password, String optionalDir, RetailMediaInstallerCallback callback) throws IOException {
        // Uninstall is blocked before content is installed, outside the lock.
        disableUninstall();
        synchronized (mLockRollbackService) {
            // Demo reset is turned off for the whole install so the demo-reset alarm path, which
            // checks isDemoResetEnabled, cannot start a restore during the copy.
            StaUtils.disableDemoReset(this);
            boolean freshInstall = onPreInstall();
            mMediaInstaller.install(password, optionalDir, callback);
            mAppContentInstaller.install();
            StaUtils.enableDemoReset(this);

            // The reload makes onPostInstall and later steps see the configuration that came with
            // the new content.
            Config.loadConfig(this); // reload

            onPostInstall(freshInstall);
            MediaManager.cleanConfiguredFiles(this);
            sendMediaScanStartIntent();
            // Content now counts as installed, so the reboot alarm that was skipped before can be
            // scheduled.
            registerRebootAlarm();
            StaUtils.enableDemoReset(this);
        }
    }

    private boolean onPreInstall() {
        // A first install saves the current media and deletes any older saved wallpaper, so
        // onPostInstall can capture the wallpaper in use now.
        final boolean fresh = !StaUtils.isContentsInstalled(this);
        if (fresh) {
            Log.i(LOG_TAG, "fresh installation. backup media content.");
            MediaManager.resetMedia();
            MediaManager.backupMedia(this);
            FileUtils.delete(HomeScreenRestoreManager.getHomeWallpaperPath(this), false);
        }
        return fresh;
    }

    private void onPostInstall(boolean freshInstall) {
        File wpFile = new File(HomeScreenRestoreManager.getHomeWallpaperPath(this));
        // The current wallpaper is saved only on a first install, when configured and when no
        // saved copy exists.
        if (freshInstall && ConfigSettings.instance(this).useCurrentWallpaper()
                && !wpFile.exists()) {
            FileUtils.makeDirectory(HomeScreenRestoreManager.getLauncherFolder(this));
            HSManager.backupWallpaper(this, wpFile);
        }
    }

    private void onUninstall() throws IOException {
        synchronized (mLockRollbackService) {
            // Removes media content, wipes installed app content, then rescans so deleted files
            // leave the media index.
            mMediaInstaller.uninstall();
            mAppContentInstaller.wipeApplications();
            sendMediaScanStartIntent();
        }
    }

    public void sendMediaScanStartIntent() {
        StaUtils.scanMedia(this);
    }

    private void resetPasswordTimer() {
        Log.d(LOG_TAG, "Start reset password timer");
        mAlarmMgr.cancel(mPasswdResetAlarm);
        // Elapsed-realtime time with wakeup is unaffected by wall-clock changes and fires even
        // when asleep; cancelling first keeps only one pending reset.
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + PASSWORD_RESET_BACK_INTERVAL, mPasswdResetAlarm);
    }

    private void setDemoResetTimer() {
        int interval = ConfigSettings.instance(this).getDemoResetInterval();
        Log.d(LOG_TAG, "Start demo reset timer : " + interval + "s");
        mAlarmMgr.cancel(mDemoResetAlarm);
        // The interval is in seconds; 1000L makes the product a long. Example: 120 gives
        // elapsedRealtime() + 120000 ms.
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + interval * 1000L, mDemoResetAlarm);
    }

    private void cancelDemoResetTimer() {
        Log.d(LOG_TAG, "Cancel demo reset timer");
        mAlarmMgr.cancel(mDemoResetAlarm);
    }

    private void resetPassword(boolean locknow) {
        // Always drops a pending password alarm first, even when screen-lock reset is off in the
        // configuration.
        mAlarmMgr.cancel(mPasswdResetAlarm);
        ConfigSettings cfg = ConfigSettings.instance(this);
        if (cfg.useResetScreenLock()) {
            Log.t(LOG_TAG, "++reset password");
        } else {
            return;
        }

        try {
            DevicePolicyManager dpm =
                    (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // An empty password removes the screen lock; the keyguard is then toggled, recents are
            // wiped and the default launcher restored. Any failure is logged so callers such as
            // startRestore continue.
            dpm.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = keyguardManager.newKeyguardLock("StaService");
            kl.disableKeyguard();
            // Re-enable right away to restore the previous keyguard state.
            kl.reenableKeyguard();

            wipeRecentTask();
            resetDefaultLauncher();

        } catch (Exception e) {
            Log.w(LOG_TAG, "reset password failure", e);
        }
    }

    private void removeAllUsers() {
        Log.t(LOG_TAG, "Remove all other users");
        try {
            ConfigSettings cfg = ConfigSettings.instance(this);
            if (cfg.allowMultiUser()) {
                return;
            }
            EnterpriseDeviceManager edm =
                    (EnterpriseDeviceManager) getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);

            EnterpriseDeviceManager.EnterpriseSdkVersion version = edm.getEnterpriseSdkVer();
            if (version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_0_1 ||
                    version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_1)
            {
                Log.w(LOG_TAG, "Multi usermode API are not supported");
            } else {
                try {
                    MultiUserManager mum = MultiUserManager.getInstance(this);

                    if (!mum.multipleUsersSupported()) {
                        Log.d(LOG_TAG, "Multiple users not supported");
                    } else {
                        if (!mum.multipleUsersAllowed()) {
                            Log.d(LOG_TAG, "Multiple users not allowed");
                        }
                        int[] users = mum.getUsers();
                        if (users == null || users.length < 2) {
                            Log.i(LOG_TAG, "Only one user");
                        } else {
                            // Remove all users, except for the owner (user 0)
                            for (int i = 0; i < users.length; ++i) {
                                if (users[i] != 0) {
                                    mum.removeUser(users[i]);
                                }
                            }
                        }
                    }
                } catch (SecurityException e) {
                    Log.e(LOG_TAG, "SecurityException: " + e);
                } catch (UnsupportedOperationException e) {
                    Log.e(LOG_TAG, "UnsupportedOperationException: " + e);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "reset password failure", e);
        }
    }

    private void disableUninstall() {
        Log.v(LOG_TAG, "disableUninstall!!");
        try {
            // The admin is made non-removable and this package's uninstall is blocked; a failure
            // of either is logged and the install carries on.
            mEdm.setAdminRemovable(false);
            RetailModePolicyUtil.disableUninstallation(this, this.getPackageName());
        } catch (SecurityException e) {
            Log.i(LOG_TAG, "disableUninstall failure!! + e");
        } catch (Exception e) {
            Log.i(LOG_TAG, "disableUninstall failure!!", e);
        }
    }

    private void startApplication(String packageName) {
        StaUtils.startApplication(this, packageName);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void registerRebootAlarm() {
        // Cancelling first means that without installed content no reboot alarm remains.
        mAlarmMgr.cancel(mRebootAlarm);
        Log.i(LOG_TAG, "registerRebootAlarm");
        if (StaUtils.isContentsInstalled(this)) {
            Calendar cal = new GregorianCalendar();
            Date now = new Date();
            cal.setTime(now);
            cal.set(Calendar.HOUR_OF_DAY, 3);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long resetBaseTime = cal.getTime().getTime();
            // Past today's 03:00 the alarm moves to tomorrow. Example: at 14:30 it goes to 03:00
            // tomorrow; at 01:00 it goes to 03:00 today.
            if (resetBaseTime - now.getTime() < 0) {
                resetBaseTime += AlarmManager.INTERVAL_DAY;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setExact is one-shot and alarmReceiver re-arms it each day; older releases use a
                // daily repeating alarm.
                mAlarmMgr.setExact(AlarmManager.RTC, resetBaseTime, mRebootAlarm);
            } else {
                mAlarmMgr.setRepeating(AlarmManager.RTC, resetBaseTime, AlarmManager.INTERVAL_DAY, mRebootAlarm);
            }
        } else {
            Log.i(LOG_TAG, "reboot alarm NOT registered");
        }
    }

    private void registerProfileListReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.action.set.default.configuration.profile");
        filter.addAction("com.samsung.action.set.change.configuration.profile");
        filter.addAction("com.samsung.action.set.uninstall.configuration.profile");
        registerReceiver(profileListReceiver, filter);
    }

    private void registerDayDreamChangeObserver() {
        Log.v(LOG_TAG, "registerDayDreamChangeObserver");
        // Each change to the screensaver setting forces it back to off. The write in
        // disableScreenSaver triggers one more onChange, which then reads 0 and stops.
        Uri uri = Settings.Secure.getUriFor(SCREENSAVER_ENABLED);
        if (uri != null) {
            ContentObserver observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.v(LOG_TAG, "DayDream setting is changed");
                    disableScreenSaver();
                }
            };
            getContentResolver().registerContentObserver(uri, false, observer);
        } else {
            Log.d(LOG_TAG, "can not find DayDream uri");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void registerSettingChangeObserver() {
        Log.v(LOG_TAG, "registerSettingChangeObserver");
        Uri uri = Settings.Global.getUriFor(Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
        if (uri != null) {
            ContentObserver observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.v(LOG_TAG, "STAY_ON_WHILE_PLUGGED_IN setting is changed");
                    ContentResolver cr = getContentResolver();
                    try {
                        int value = Settings.Global.getInt(cr, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
                        if (value != 0) {
                            Settings.Global.putInt(cr, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0);
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        Log.v(LOG_TAG, "STAY_ON_WHILE_PLUGGED_IN is not found");
                    }
                }
            };
            getContentResolver().registerContentObserver(uri, false, observer);
        } else {
            Log.d(LOG_TAG, "can not find STAY_ON_WHILE_PLUGGED_IN uri");
        }

        Log.v(LOG_TAG, "registerSettingChangeObserver(AIRPLANE_MODE_ON)");
        uri = Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON);
        if (uri != null) {
            ContentObserver observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.v(LOG_TAG, "AIRPLANE_MODE_ON setting is changed");
                    ContentResolver cr = getContentResolver();
                    try {
                        int value = Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON);
                        if (value != 0) {
                            Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
                            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                            intent.putExtra("state", false);

                            // UserHandle.ALL is looked up by reflection.
                            try {
                                UserHandle userHandleAll = (UserHandle) UserHandle.class.getField("ALL").get(null);
                                sendBroadcastAsUser(intent, userHandleAll);
                            } catch (Exception ex) {
                                Log.v(LOG_TAG, "UserHandle.ALL not found");
                            }
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        Log.v(LOG_TAG, "AIRPLANE_MODE_ON is not found");
                    }
                }
            };
            getContentResolver().registerContentObserver(uri, false, observer);
        } else {
            Log.d(LOG_TAG, "can not find AIRPLANE_MODE_ON uri");
        }
    }

    public boolean setApplicationForceStopDisable(boolean disable, String packageName) {
        // Swaps the argument order for EdmPolicyUtils: (disable, package) becomes (context,
        // package, disable).
        return EdmPolicyUtils.setApplicationForceStopDisable(getApplicationContext(), packageName, disable);
    }

    private void wipeRecentTask() {
        ConfigSettings cfg = ConfigSettings.instance(this);
        if (cfg.useWipeAllRecentTask()) {
            String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
            if (demoPackageName == null) {
                demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
            }
            // Only when configured; the demo package is passed to the policy call together with
            // the recents wipe.
            RetailModePolicyUtil.wipeRecentTasks(getApplicationContext(), demoPackageName);
        }
    }

    private void createComplianceAlarm() {
        Log.d(LOG_TAG, "startComplianceMonitoring");
        // Without a server address no alarm is set, so no compliance reports are sent.
        if (!isServerConfigExists()) {
            Log.e(LOG_TAG, "Could not find server config");
            return;
        }

        Calendar time = Calendar.getInstance();
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        long interval = getStaggeredInterval();
        Log.d(LOG_TAG, "Staggered Interval:" + interval);
        // Top of the current hour plus a per-device stagger. Example: at 10:42 with a 1234567 ms
        // stagger the first alarm is 10:20:34.567; AlarmManager fires a past start time right
        // away, then repeats every reporting interval.
        long triggerAtTime = time.getTimeInMillis() + interval;

        mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, getComplianceReportingInterval(), mComplianceAlarm);
    }

    private void startComplianceRetry() {
        Log.d(LOG_TAG, "startComplianceRetry");
        // One sixth of the reporting interval; with the 6-hour default that is 3600000 ms, so the
        // retry fires an hour later.
        final long triggerTime = getComplianceReportingInterval() / 6;
        Log.d(LOG_TAG, "triggerTime : " + triggerTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, (int) triggerTime);
        mAlarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mComplianceRetryAlarm);
    }

    private void disableScreenSaver() {
        ContentResolver cr = getContentResolver();
        try {
            int value = Settings.Secure.getInt(cr, SCREENSAVER_ENABLED);
            // Writes only when the value is not already 0, which also ends the observer's
            // self-triggered change.
            if (value != 0) {
                Settings.Secure.putInt(cr, SCREENSAVER_ENABLED, 0);
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.w(LOG_TAG, "this platform does not support DayDream");
        }
    }

    private void setApplicationPolicy() {
        // Runs on its own thread under the shared lock so it cannot overlap an install or restore
        // started right after a reboot.
        new Thread("setApplicationPolicy on reboot") {
            public void run() {
                synchronized (mLockRollbackService) {
                    ApplicationPolicy appPolicy = mEdm.getApplicationPolicy();

                    // Union of packages installed from the OBB and by the user; a HashSet drops
                    // duplicates so each gets the uninstall block once.
                    Set<String> protectedApp = new HashSet<String>();
                    protectedApp.addAll(InstallInfoFromObb.getInstalledApks(StaService.this));
                    protectedApp.addAll(InstallInfoByUser.getInstalledApks(StaService.this));
                    for (String packageName : protectedApp) {
                        RetailModePolicyUtil.disableUninstallation(appPolicy, packageName);
                    }

                    String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
                    if (demoPackageName != null) {
                        try {
                            setApplicationForceStopDisable(true, demoPackageName);
                        } catch (Throwable t) {
                            Log.d(LOG_TAG, "unsinstall disable is failure! " + t);
                        }
                    }
                }
            }
        }.start();
    }

    private void createAnalyticsThread() {
        Log.d(LOG_TAG, "createAnalyticsThread");

        // The input thread is created once and reused; it only starts timing input when no install
        // is in progress.
        if (mInputHandlerThread == null) {
            mInputHandlerThread = new InputHandlerThread(LOG_TAG, this);
            mInputHandlerThread.start();
            mInputHandlerThread.setListener(LOG_TAG, mListener);
            if (!mIsInstalling) {
                mInputHandlerThread.sendMessage(InputHandlerThread.MSG_START);
            }
        }

        // Without server config only the input thread exists, mHandler stays null, and analytics
        // start and stop only log.
        if (!isServerConfigExists()) {
            Log.e(LOG_TAG, "Could not find server config");
            return;
        }

        FileUtils.putLongInPrefs(StaService.this, "pref_install_time", System.currentTimeMillis());

        // A previous analytics thread is stopped and replaced; the two threads are then given each
        // other's handlers.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = new AnalyticsHandlerThread(LOG_TAG, this);
        mHandlerThread.start();
        mHandler = mHandlerThread.getHandler();
        mHandlerThread.setInputHandler(mInputHandlerThread.getHandler());
        mInputHandlerThread.setAnalyticsHandler(mHandler);
    }

    private void startAnalyticsCollection() {
        Log.t(LOG_TAG, "startAnalyticsCollection");
        // A session start allows multi-window and, if the edge bar is restricted in the demo loop,
        // launches it unless the demo app is on top.
        RetailModePolicyUtil.allowMultiWindowMode(this, true);
        ConfigSettings cfg = ConfigSettings.instance(this);
        if (cfg.disallowEdgeBarDuringDemoLoop()) {
            String demoPackageName = StaUtils.getRetailDemoPackageName(StaService.this);
            if (!StaUtils.getTopPackage(this).equals(demoPackageName)) {
                launchEdgeBar();
            }
        }

        if (mHandler == null) {
            Log.e(LOG_TAG, "Handler is null");
        } else {
            // Cancelling the timer drops a stop still pending from the previous session end before
            // collection restarts.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mHandler.sendMessage(mHandler.obtainMessage(AnalyticsHandlerThread.MSG_START_LOG_COLLECTION));
        }
    }

    private void launchEdgeBar() {
        // The edge bar is allowed, then started through a service intent whose action is
        // EDGE_COCKTAILBAR_PACKAGE.
        RetailModePolicyUtil.allowEdgeCocktailBar(this, true);
        Intent intent = new Intent();
        intent.setAction(EDGE_COCKTAILBAR_PACKAGE);
        startService(intent);
    }

    private void stopAnalyticsCollection() {
        Log.t(LOG_TAG, "stopAnalyticsCollection");
        // Multi-window and, if configured, the edge bar are disabled at once; log collection stops
        // 30 seconds later through a new Timer.
        RetailModePolicyUtil.allowMultiWindowMode(this, false);
        ConfigSettings cfg = ConfigSettings.instance(this);
        if (cfg.disallowEdgeBarDuringDemoLoop()) {
            RetailModePolicyUtil.allowEdgeCocktailBar(this, false);
        }

        if (mHandler == null) {
            Log.e(LOG_TAG, "Handler is null");
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new StopLogCollectionTask(), 30000);
        }
    }

    private long getStaggeredInterval() {
        Log.d(LOG_TAG, "getStaggeredInterval");
        long decValue = 0;
        int interval = getComplianceReportingInterval();
        String androidID = DeviceUtils.getAndroidID(getApplicationContext());
        if (androidID == null) {
            Log.e(LOG_TAG, "androidID is null");
        } else {
            // Takes as many trailing hex digits of the Android ID as the interval has decimal
            // digits, parses them as hex and reduces them below the interval. Example: with
            // 21600000 (8 digits), "ffffffff" gives 4294967295, and mod 21600000 that is 18167295
            // ms. A null ID gives 0.
            int truncLength = String.valueOf(interval).length();
            decValue = Long.parseLong(androidID.substring(androidID.length() - truncLength,
                    androidID.length()), 16);
            if (decValue >= interval) {
                decValue = decValue % interval;
            }
        }
        return decValue;
    }

    private boolean isServerConfigExists() {
        String ip_port = RMSettings.getInstance(getApplicationContext()).getSetting("server_ip_port");
        // RMSettings is checked first, and the server config data from StaUtils is used only when
        // no address is stored there.
        if (ip_port == null) {
            ip_port = StaUtils.getServerConfigData(getApplicationContext());
        }
        return ip_port != null;
    }

    private void initAccountRestrictions() {
        // Account blocking is set up only when Config lists at least one store account.
        if (isAccountConfigExists()) {
            initStoreAccountPatterns();
            initStoreAccounts();
            registerAccountListsner();
        }
    }

    private boolean isAccountConfigExists() {
        boolean ret = false;
        List<StoreDefineAccount> accs = Config.instance(getApplicationContext()).getAccounts();
        if ((accs != null) && (!accs.isEmpty()))
            ret = true;

        return ret;
    }

    private void applyStoreAccountPolicy() {
        Log.d(LOG_TAG, "applyStoreAccountPolicy");

        if (mAccountPatterns != null) {
            Log.d(LOG_TAG, "mStoreAccounts : " + mStoreAccounts.size());
            List<StoreAccount> storeAccounts = new ArrayList<StoreAccount>();

            for (StoreAccount acc : mStoreAccounts) {
                Log.d(LOG_TAG, "Store account : " + acc.accountType + "," + acc.accountStr);
                for (StoreAccount patt : mAccountPatterns) {
                    Log.d(LOG_TAG, "Pattern : " + patt.accountType + "," + patt.accountStr);
                    if (patt.accountType.equals(acc.accountType)) {
                        if (acc.accountStr.matches(patt.accountStr)) {
                            storeAccounts.add(new StoreAccount(acc.accountType, acc.accountStr));
                        }
                    }
                }
            }

            if (storeAccounts.size() == 0) {
                Log.d(LOG_TAG, "No store accounts found matching the given pattern");
                return;
            }

            // Account removal is blocked by inserting records into the enterprise database.
            EnterpriseDBAdapter dbAdapter = EnterpriseDBAdapter.getDBAdapterInstance(this);
            // Records are written only when the enterprise database already exists; otherwise
            // nothing is blocked and nothing is logged.
            boolean isExist = dbAdapter.checkDataBase();
            if (isExist) {
                dbAdapter.openDataBase();

                for (StoreAccount account : storeAccounts) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("adminUid", Integer.valueOf(StaUtils.getAdminUid(getApplicationContext())));
                    initialValues.put("type", account.accountType);
                    initialValues.put("name", account.accountStr);
                    initialValues.put("listType", "REMOVAL_BLACKLIST");
                    // Each record names the admin uid, type and account name under list type
                    // REMOVAL_BLACKLIST; insertRecordsInDB returns -1 on failure.
                    if (dbAdapter.insertRecordsInDB("AccountBlackWhiteList", null, initialValues) == -1) {
                        Log.e(LOG_TAG, "Account removal failed for Type : " + account.accountType + " Name: " + account.accountStr);
                    } else {
                        Log.d(LOG_TAG, "Account removal blocked for Type : " + account.accountType + " Name: " + account.accountStr);
                    }
                }

                dbAdapter.close();
            }
        } else {
            Log.d(LOG_TAG, "No account patterns to apply");
        }
    }

    private void initStoreAccountPatterns() {
        Log.d(LOG_TAG, "initStoreAccountPatterns");
        List<StoreDefineAccount> accs = Config.instance(getApplicationContext()).getAccounts();
        if ((accs != null) && (!accs.isEmpty())) {
            if (mAccountPatterns == null) {
                mAccountPatterns = new ArrayList<StoreAccount>();
            }

            Iterator<StoreDefineAccount> itr = accs.iterator();

            while (itr.hasNext()) {
                StoreDefineAccount acc = itr.next();

                // Patterns are appended, not replaced, each time this runs.
                mAccountPatterns.add(new StoreAccount(acc.getType(), acc.getName()));
                Log.d(LOG_TAG, "AccType: " + acc.getType() + "AccName: " + acc.getName());
            }
        }
    }

    private void initStoreAccounts() {
        Log.d(LOG_TAG, "initStoreAccounts");
        // Cleared first so the list is a fresh snapshot of every account on the device at this
        // moment.
        mStoreAccounts.clear();
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccounts();
        for (Account acc : accounts) {
            String accName = acc.name;
            String accType = acc.type;
            mStoreAccounts.add(new StoreAccount(accType, accName));
        }

        for (StoreAccount acc : mStoreAccounts) {
            Log.d(LOG_TAG, acc.accountType + "," + acc.accountStr);
        }
    }

    private void registerAccountListsner() {
        EnterpriseDeviceManager.EnterpriseSdkVersion version = mEdm.getEnterpriseSdkVer();
        // Enterprise SDK levels 2 to 3 cannot block account removal, so no listener is registered
        // there.
        if (version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2 ||
            version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1 ||
            version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2 ||
            version == EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3) {
            Log.w(LOG_TAG, "this platform does not support blocking account removal");
        } else {        
            if (mAccountListener != null) {
                AccountManager.get(this).removeOnAccountsUpdatedListener(mAccountListener);
            }
            mAccountListener = new AccountListener();
            // A previous listener is removed first so only one is active; a null handler means
            // callbacks arrive on the main thread, and true triggers an immediate first call.
            AccountManager.get(this).addOnAccountsUpdatedListener(mAccountListener, null, true);
        }
    }
    
    private int getComplianceReportingInterval() {
        int interval = RMSettings.getInstance(getApplicationContext()).getSettingAsInteger("compliance_interval");
        // Milliseconds; a stored value of zero or less falls back to 6 hours, 21600000 ms.
        if (interval <= 0) {
            interval = 6 * 60 * 60 * 1000;
        }
        return interval;
    }

    @Override
    public void onRMSettingsUpdated(String name, boolean deleted) {
        // Only "screen_timeout" is acted on, and deletions are handled the same way as updates.
        if ("screen_timeout".equals(name)) {
            SettingRestoreManager.getInstance(this).setScreenTimeout();
        }
    }
}
