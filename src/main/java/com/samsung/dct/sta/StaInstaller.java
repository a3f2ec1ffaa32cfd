/*
 * Installs encrypted retail-demo content. A password typed on an RMActivity screen is matched
 * against digests in the payload list to get a decryption key. The OBB files are then decrypted on
 * a background task, and the shared service client installs the result. One process-wide instance
 * outlives the screens: start attaches an activity, stop detaches it, and the private UI helpers
 * check isActive, so tasks keep running with no screen attached. An AES/GCM-encrypted copy of the
 * password, saved as "channel_pwd_cookie", lets checkForUpdateOrFreshInstall repeat the
 * decrypt-and-install without asking the user. mIsContentInstalling marks a run in progress from
 * the start of decryption until a failure or the end of installation.
 */
package com.samsung.dct.sta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.dct.receivers.EnterpriseDeviceAdminReceiver;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.sta.security.StaNativeCryptoInterface;
import com.samsung.dct.sta.service.IRetailMediaInstallerCallback;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.ui.DcaMainActivity;
import com.samsung.dct.sta.ui.DeveloperSettingsActivity;
import com.samsung.dct.sta.ui.RMActivity;
import com.samsung.dct.sta.utils.AnalyticsUtils;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.RetailModePolicyUtil;
import com.samsung.dct.utils.SecurityUtils;
import com.samsung.dct.utils.StaUtils;
import com.samsung.dct.utils.Zip4jExpansionSupport;
import com.samsung.dct.utils.Zip4jResourceFile;
import com.sta.retailmode.tool.DigestSha1;
import com.sta.retailmode.tool.RmPayload;
import com.sta.retailmode.tool.RmUtil;

import java.io.IOException;
import java.security.Key;
import java.util.List;

/**
 * Registers itself with the shared service client as a listener, so a service connection can start
 * an install when the password step is skipped.
 */
public class StaInstaller implements StaServiceClient.IStaServiceListener {

    private static final String TAG = "StaInstaller";

    /**
     * Lock that makes the lazy creation in getInstance happen once even if two threads ask at the
     * same moment.
     */
    private static final Object mSync = new Object();
    private static StaInstaller gStaInstaller;

    public static final String KEY_IS_CONTENT_INSTALLING = "IsContentInstall";

    private StaServiceClient mStaService;

    private RMActivity mActivity;
    /**
     * Application context rather than an activity, because the singleton outlives every screen it
     * drives.
     */
    private final Context mAppContext;
    /**
     * Created on the thread that builds the singleton and bound to that thread's looper; start
     * posts work through it.
     */
    private Handler mHandler;
    /**
     * Left null if the lookup throws; setAdminRemovable reads it directly.
     */
    private EnterpriseDeviceManager mEdm;

    /**
     * When true, onStaServiceConnected installs without a password, both tasks leave the buttons
     * enabled, and the retail config initialisation is skipped.
     */
    private boolean isSkipPassword = false;
    /**
     * Choices for the optional-directory dialog, with an empty first entry meaning none; kept in a
     * field so the click listener can index it by position.
     */
    private CharSequence[] optionalItems = null;
    private String password = null;
    private String optionalDir = null;
    /**
     * Last progress text shown, kept so a newly started activity can show it again during an
     * install; null once the dialog is closed.
     */
    private String progressMessage = null;

    /**
     * True from the start of decryption until decryption fails, the install fails to begin, or
     * ContentsInstallTask finishes.
     */
    private Boolean mIsContentInstalling = false;

    private StaInstaller(Context appContext) {

        mAppContext = appContext.getApplicationContext();
        mIsContentInstalling = false;
        mHandler = new Handler();
        mActivity = null;
        // The listener is keyed by TAG, so a later registration under the same key would take its
        // place.
        mStaService = StaServiceClient.getInstance(mAppContext);
        mStaService.setListener(TAG, this);

        try {
            mEdm = (EnterpriseDeviceManager)mAppContext.getSystemService(EnterpriseDeviceManager.ENTERPRISE_POLICY_SERVICE);
        } catch (Throwable e) {
            com.samsung.dct.utils.Log.e(TAG, "get EDM Failure.", e);
        }

        Log.i(TAG, "StaInstaller()");
    }

    /**
     * Always builds from the application context, so the activity passed on the first call is
     * never kept.
     */
    public static StaInstaller getInstance(Context context) {
        synchronized(mSync) {
            if (gStaInstaller == null) {
                gStaInstaller = new StaInstaller(context.getApplicationContext());
            }
            return gStaInstaller;
        }
    }

    public static boolean isContentInstalling(Context ctxt) {
        return getInstance(ctxt).isContentInstalling();
    }

    public boolean isContentInstalling() {
        return mIsContentInstalling;
    }

    /**
     * Attaches the screen and clears the error text. When no install is running, the update check
     * is posted to the handler rather than run inline, so it runs after the current UI callback
     * returns. During an install the screen is put into progress mode instead.
     */
    public void start(RMActivity activity) {

        mActivity = activity;
        setErrorMsg("");

        mStaService = StaServiceClient.getInstance(mAppContext);

        if( !mIsContentInstalling ) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    Log.d(TAG,"checkForUpdateOrFreshInstall()");
                    checkForUpdateOrFreshInstall();
                }
            });
        } else {

            // Hides the buttons and password field so a second password cannot be entered while an
            // install runs.
            int[] resId = { R.id.button1, R.id.button2, R.id.editText1, R.id.textView3 };
            setVisibility(resId, android.view.View.GONE);

            if( progressMessage != null ) {
                mActivity.showProgressDialog(progressMessage);
            }
        }
    }

    /**
     * Detaches only if the caller is the current activity, so a late stop from an old screen
     * cannot detach a newer one.
     */
    public void stop(RMActivity activity) {
        if( mActivity == activity ) {
            mActivity = null;
        }
    }

    @Override
    public void onStaServiceConnected() {
        // The install here uses a null password and whatever optionalDir was last chosen.
        if( isSkipPassword ) {
            installRetailContents( null, optionalDir );
        }
    }

    @Override
    public void onStaServiceDisconnected() {
    }

    /**
     * When content was never installed, the kiosk is released: the admin is made removable and the
     * admin receiver is deactivated.
     */
    public void onCancel( View view )  {

        // Reset kiosk: remove admin privileges, since install didn't complete
        if ( !StaUtils.isContentsInstalled(mAppContext) ) {

            // Failures here are caught so that removeActiveAdmin below still runs.
            try {
                setAdminRemovable(true);
            } catch( Exception e ) {
                Log.e( TAG, "getAdminRemovable fail!" + e);
            }

            DevicePolicyManager dpm = (DevicePolicyManager)mAppContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.removeActiveAdmin(new ComponentName(mAppContext, EnterpriseDeviceAdminReceiver.class));
        }
    }

    /**
     * Handles the password button. It needs a non-empty password and, where expansion is
     * supported, at least one OBB file. It then looks for a payload whose content digest matches,
     * falling back to the developer digest. On a match it saves the carrier and the password
     * cookie, and either starts decryption or, with no OBB files, jumps straight to the main
     * activity.
     */
    public void onConfirm(View view) {

        setErrorMsg("");

        this.password = getPasswordText();

        if ( null == this.password || this.password.isEmpty() ) {
            Log.e(TAG, "Entered password is null");
            setPasswordText("");
            setErrorMsg(R.string.check_password);
            return;
        }

        String[] obbFiles = null;
        // Local update files win over the installed expansion files (main version 0). Without
        // expansion support obbFiles stays null, and the last branch skips decryption entirely.
        if( StaUtils.supportExpansion() ) {
            obbFiles = StaUtils.getLocalUpdateFiles();
            if (obbFiles == null) {
                obbFiles = Zip4jExpansionSupport.getAPKExpansionFiles(mAppContext, ApkxVersions.MAIN, 0);
            }

            if (obbFiles == null || obbFiles.length == 0) {
                Log.e(TAG, "cannot find obb files!");
                setPasswordText("");
                setErrorMsg(R.string.unable_to_find_content);
                return;
            }
        }

        String decryptKey = null;

        final List<RmPayload> thePayload = RmPayload.readRmPayload();

        if (null == thePayload || thePayload.isEmpty()) {
            Log.e(TAG, "Unable to read payload file!");
            // The payload list is unreadable, so the admin is made removable before the error
            // dialog closes the screen.
            setAdminRemovable(true);

            DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                /*
                 * User clicked OK button
                 */
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };

            AlertDialog.Builder builder = createDialog();
            if( builder != null ) builder.setMessage(R.string.can_not_decrypt_content).setNeutralButton(R.string.ok, exit).show();

            return;
        }

        String carrierName = null;
        String carrierPwdDigestKey = null;

        RmPayload payload;

        // The first payload whose hashkey verifies the password supplies the key and carrier. An
        // exception on one entry is printed and the next entry is tried.
        for (int i = 0; i < thePayload.size(); i++) {
            payload = thePayload.get(i);
            try {
                if (DigestSha1.verifyDigest(this.password, payload.hashkey)) {
                    decryptKey = RmUtil.getDecryptionKey(payload.mainKeyEncText, this.password);
                    carrierName = payload.customer;
                    carrierPwdDigestKey = payload.hashkey;

                    // Keep the master password
                    SecurityUtils.setMasterPassword(mAppContext, decryptKey);

                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Check if this is service menu password or not
        if (decryptKey == null) {
            // Only reached with no content match; a devKeyHash match opens developer settings.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start is made from the application
            // context.
            for (int i = 0; i < thePayload.size(); i++) {

                payload = thePayload.get(i);
                try {
                    if( payload.devKeyHash != null && DigestSha1.verifyDigest( this.password, payload.devKeyHash ) ) {
                        Intent intent = new Intent(mAppContext, DeveloperSettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mAppContext.startActivity(intent);
                        return;
                    }
                }
                catch( Exception ex ) { ex.printStackTrace(); }
            }
        }

        // Neither digest matched, so the field is cleared for another try and nothing is
        // persisted.
        if (decryptKey == null) {
            Log.e(TAG, "Unable to identify decryption key!");
            setPasswordText("");
            setErrorMsg(R.string.check_password);
            return;
        }

        // Persist the carrier information and its password cookie (so updates can be applied automatically)
        if( carrierName != null ) {
            // The channel name goes both into settings and into the reporting constant, which
            // checkForUpdateOrFreshInstall reads later.
            RMSettings rmSettings = RMSettings.getInstance(mAppContext);

            rmSettings.setSetting( "channel", carrierName );
            com.samsung.dct.sta.reporting.ReportingConstants.CHANNEL_NAME = carrierName;    // reporting

            rmSettings.setSetting( "googleAccount", AnalyticsUtils.getGoogleAccounts(mAppContext));

            // Encrypt the password using this device's cookie key
            Key key = SecurityUtils.getCookieKey( mAppContext );

            // A failure here only loses automatic updates; the install still goes ahead below.
            try {
                // This is the cookie persisted to allow updating the content later
                String cookie = SecurityUtils.encrypt("AES/GCM/NoPadding", this.password, key);
                rmSettings.setSetting("channel_pwd_cookie", cookie );
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Log.e( TAG, "Unable to store carrier cookie. Update can't happen automattically!" );
            }
        }

        if( obbFiles != null ) {
            decryptRetailContents(carrierName, decryptKey, obbFiles);
        } else {
            mActivity.startActivity(DcaMainActivity.class);
            finish();
        }
    }

    /**
     * Runs on the UI thread after decryption succeeds. It opens the OBB set as a zip, preferring
     * local update files, and maps the carrier to its directory. An unknown carrier counts as a
     * wrong password and returns false. Otherwise it returns true once the install task or the
     * chooser dialog has started, not when the install finishes.
     */
    private boolean beginRetailContentsInstall(String carrierName) {
        Boolean isSuccess = true;
        String[] obbfiles = StaUtils.getLocalUpdateFiles();
        Zip4jResourceFile obb = null;
        try {
            if( obbfiles == null ) {
                obb = Zip4jExpansionSupport.getAPKExpansionZipFile(mAppContext, ApkxVersions.MAIN, 0);
            } else {
                obb = Zip4jExpansionSupport.getResourceZipFile_2(obbfiles);
            }
        } catch (IOException e1) {
            Log.e(TAG, "cannot find obb files!");
            return false;
        }

        if (obb == null) {
            Log.e(TAG, "Is Obb null right?!");
            return false;
        } else {
            // Identify which is the right directory name that needs to be installed
            optionalDir = null;
            // A null carrier, or one with no directory, takes the false branch at the end.
            if( carrierName != null ) optionalDir = StaUtils.getCarrierDirectoryName(carrierName);

            if (optionalDir != null) {
                setErrorMsg("");

                List<String> optionalDirs = obb.getOptinalDirs();
                if ((optionalDirs != null) && (optionalDirs.size() > 0)) {
                    // execute dialog box to select one optional file.
                    optionalDirs.add(0, "");
                    optionalItems = optionalDirs.toArray(new CharSequence[optionalDirs.size()]);

                    DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String dir = (String) optionalItems[which];
                            if (dir.length() == 0) {
                                dir = null;
                            }
                            // Until an item is tapped, optionalDir keeps the carrier directory set
                            // above, and OK installs with that.
                            optionalDir = dir;
                        }
                    };
                    DialogInterface.OnClickListener confirm= new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installRetailContents(password, optionalDir);
                        }
                    };

                    AlertDialog.Builder builder = createDialog();
                    if( builder != null )
                    builder.setTitle(R.string.choose_optional_file)
                        .setSingleChoiceItems(optionalItems, 0, itemListener)
                        .setNeutralButton(R.string.ok, confirm)
                        .show();
                } else {
                    installRetailContents(password, optionalDir);
                }
            } else {
                setPasswordText("");
                setErrorMsg(R.string.check_password);
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Sets the in-progress flag before the task runs, so a start() call during decryption shows
     * progress instead of checking again.
     */
    private void decryptRetailContents(String carrierName, String decryptKey, final String[] inputfilepaths) {

        mStaService.onDecryptionStart();    // reporting

        ContentDecodingTask decryptTask = new ContentDecodingTask(this.mAppContext, carrierName, decryptKey);
        showProgressDialog(mAppContext.getResources().getString(R.string.decrypting_content));
        mIsContentInstalling = true;
        decryptTask.execute(inputfilepaths);
    }

    private void installRetailContents(String password, String path) {
        ContentsInstallTask installTask = new ContentsInstallTask(password, path);
        showProgressDialog("Loading...");
        // The argument is a placeholder; doInBackground ignores its parameters.
        installTask.execute(new Object());
    }

    /**
     * Called from service callbacks off the UI thread, so the change is posted to the activity's
     * UI thread. It updates the open dialog or opens a new one. With no active screen the message
     * is dropped.
     */
    private void setProgressMessage(final String message) {
        if( isActive() ) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( isProgressShowing() ) {
                        mActivity.getProgressDialog().setMessage(message);
                        progressMessage = message;
                    }
                    else showProgressDialog(message);
                }
            });
        }
    }

    private void showErrorDialog(int resid) {

        RMSettings rmSettings = RMSettings.getInstance(mAppContext);
        // The cookie is deleted so the next start does not retry the automatic update that just
        // failed.
        rmSettings.removeSetting("channel_pwd_cookie");

        if( isActive() ) {
            int[] resId = {R.id.editText1};
            // The password field is disabled before the dialog; OK then closes the screen.
            setEnabled(resId, false);

            DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                /*
                 * User clicked OK button
                 */
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };

            AlertDialog.Builder builder = createDialog();

            if( builder != null ) builder.setMessage(resid).setNeutralButton(R.string.ok, exit).show();
        }
    }


    /**
     * The automatic update path, taken only when both a channel name and a cookie exist. It finds
     * the payload whose customer equals the channel and decrypts the cookie back to the password.
     * From that it derives the key and sends the OBB files into the same decryption as onConfirm.
     * Every failure shows the update error and drops the cookie. Without a channel or cookie it
     * only logs, leaving the password screen for a fresh install.
     */
    private void checkForUpdateOrFreshInstall() {

        RMSettings rmSettings = RMSettings.getInstance(mAppContext);
        String channelPwdCookie = rmSettings.getSetting("channel_pwd_cookie");  // this may be null
        String carrierName = com.samsung.dct.sta.reporting.ReportingConstants.CHANNEL_NAME;

        if (null != carrierName && channelPwdCookie != null) {

            int[] resId = {R.id.button1, R.id.button2, R.id.editText1, R.id.textView3};
            setVisibility(resId, android.view.View.GONE);

            String carrierPwdDigestKey = null;
            String mainPwdDigestKey = null;
            final List<RmPayload> thePayload = RmPayload.readRmPayload();

            if (null == thePayload || thePayload.isEmpty()) {
                Log.e(TAG, "Unable to read payload file!");
                showErrorDialog(R.string.can_not_update_content);
                return;
            }

            RmPayload payload;
            for (int i = 0; i < thePayload.size(); i++) {
                payload = thePayload.get(i);

                if (null != carrierName && carrierName.equals(payload.customer)) {
                    carrierPwdDigestKey = payload.hashkey;
                    mainPwdDigestKey = payload.mainKeyEncText;
                    break;
                }
            }

            if ((null == carrierPwdDigestKey || null == mainPwdDigestKey)) {
                Log.e(TAG, "Unable to get carrier digest key!");
                showErrorDialog(R.string.can_not_update_content);
                return;
            }

            String decryptKey = null;
            String channelPwd = null;
            Key key = SecurityUtils.getCookieKey(mAppContext);
            try {
                channelPwd = SecurityUtils.decrypt("AES/GCM/NoPadding", channelPwdCookie, key);
                // Stored so the install that follows decryption uses the recovered password.
                this.password = channelPwd;
                decryptKey = RmUtil.getDecryptionKey(mainPwdDigestKey, channelPwd);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error while getting store/carrier cookie");
                showErrorDialog(R.string.can_not_update_content);
                return;
            }

            String[] obbFiles = null;
            obbFiles = StaUtils.getLocalUpdateFiles();
            if (obbFiles == null) {
                obbFiles = Zip4jExpansionSupport.getAPKExpansionFiles(mAppContext, ApkxVersions.MAIN, 0);
            }

            if (obbFiles == null || obbFiles.length == 0) {
                Log.e(TAG, "cannot find obb files!");
                showErrorDialog(R.string.can_not_update_content);
                return;
            }

            decryptRetailContents(carrierName, decryptKey, obbFiles);

        } else {
            Log.d(TAG, "Unable to read carrier information or carrier cookie!");
        }
    }

    /**
     * Always forgets the activity, even one that is already finishing, so later helpers do
     * nothing.
     */
    private void finish() {
        if( isActive() ) {
            mActivity.finish();
        }
        mActivity = null;
    }

    private boolean isActive() {
        return mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing();
    }

    private AlertDialog.Builder createDialog() {
        if( isActive() ) {
            return mActivity.createDialog();
        }
        return null;
    }

    private void closeProgressDialog() {
        progressMessage = null;
        if( isActive() ) {
            mActivity.closeProgressDialog();
        }
    }

    private boolean isProgressShowing() {
        if( isActive() ) {
            return mActivity.isProgressShowing();
        }
        return false;
    }

    /**
     * The message is recorded even without an active screen, so start can show it when a screen
     * attaches.
     */
    private ProgressDialog showProgressDialog(CharSequence message) {
        progressMessage = String.valueOf(message);
        if( isActive() ) {
            return mActivity.showProgressDialog(message);
        }
        return null;
    }

    /**
     * Holds the screen on only while a task runs; both tasks clear it in onPostExecute.
     */
    private void setKeepScreenOn(boolean isOn) {
        if( isActive() ) {
            if(isOn) mActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else mActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setVisibility(int[] resId, final int value) {
        if( isActive() && resId != null ) {
            for (int i = 0; i < resId.length; i++) {
                View v = mActivity.findViewById(resId[i]);
                if( v != null ) v.setVisibility(value);
            }
        }
    }

    private void setEnabled(int[] resId, final boolean enabled) {
        if( isActive() && resId != null ) {
            for (int i = 0; i < resId.length; i++) {
                View v = mActivity.findViewById(resId[i]);
                if( v != null ) v.setEnabled(enabled);
            }
        }
    }

    private void setPasswordText(String msg) {
        if( isActive() ) {
            EditText editText = mActivity.findViewById(R.id.editText1);
            if ( editText != null ) editText.setText(msg);
        }
    }

    private String getPasswordText() {
        if( isActive() ) {
            EditText TextView = (EditText) mActivity.findViewById(R.id.editText1);
            if (TextView != null) return TextView.getText().toString();
        }
        return null;
    }

    private void setErrorMsg(String msg) {
        if( isActive() ) {
            TextView textView = mActivity.findViewById(R.id.textView4);
            if ( textView != null ) textView.setText(msg);
        }
    }

    private void setErrorMsg(int resid) {
        if( isActive() ) {
            TextView textView = mActivity.findViewById(R.id.textView4);
            if ( textView != null ) textView.setText(resid);
        }
    }

    /**
     * Changes nothing when the state already matches. Making the admin removable is refused if
     * "install-date-time" is set. For example, with removable false, enable true and a saved date,
     * it only logs the earlier install date and stays locked. Making it non-removable always
     * applies.
     */
    private void setAdminRemovable(boolean enable) {
        boolean isRemovable = mEdm.getAdminRemovable();

        if( isRemovable != enable ) {
            if( enable ) {
                RMSettings rmSettings = RMSettings.getInstance(mAppContext);
                String date = rmSettings.getSetting("install-date-time");

                if( date == null ) {
                    mEdm.setAdminRemovable(true);
                } else {
                    Log.d( TAG, "Previous successful installation - " + date );
                }
            }
            else {
                mEdm.setAdminRemovable(false);
            }
        }
    }

    /**
     * Decrypts the OBB files off the UI thread, then hands over to beginRetailContentsInstall on
     * the UI thread.
     */
    private class ContentDecodingTask extends AsyncTask<String, Integer, Boolean> {

        private final Context mAppContext;

        private String decryptionKey = null;
        private String carrierName = null;

        public ContentDecodingTask(Context appContext, String carrierName, String decryptionKey) {
            mAppContext = appContext;
            this.decryptionKey = decryptionKey;
            this.carrierName = carrierName;
        }

        /**
         * Demo reset is turned off for the whole decryption; cleanup turns it back on when a run
         * fails.
         */
        @Override
        protected void onPreExecute() {
            // Disable the password entry and buttons
            if( !isSkipPassword ) {
                int[] resId = {R.id.button1, R.id.button2, R.id.editText1};
                setEnabled(resId, false);
            }

            setKeepScreenOn(true);
            StaUtils.disableDemoReset(mAppContext);
             super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            // Deletes the old backup before taking a new one, so the backup matches the files
            // about to be decrypted.
            StaUtils.deleteBackupUpdateFiles(mAppContext);
            StaUtils.backupUpdateFiles(mAppContext);

            StaNativeCryptoInterface ni = new StaNativeCryptoInterface();

            // Stops at the first file that fails. An empty path array returns false, because ret
            // starts false.
            for (int i = 0; i < params.length; i++) {
                ret = ni.C_Decrypt(params[i], null, this.decryptionKey);
                if (!ret) {
                    Log.e(TAG, "File decryption failed : " + params[i]);
                    break;
                }
            }

            return ret;
        }

        private void cleanup() {
            StaUtils.enableDemoReset(mAppContext);
            // Unlocks the admin only when setAdminRemovable allows it, which means no earlier
            // successful install.
            setAdminRemovable(true);
        }

        /**
         * Closes the progress dialog first in both cases. Only one of the two error dialogs can
         * appear, because isSuccess stays true on the decryption-failure branch. On success the
         * in-progress flag stays set for the install task.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setKeepScreenOn(false);
            Boolean isSuccess = true;

            closeProgressDialog();
            if (result) {
                Log.i(TAG, "Retailmode content decryption is success ");
                isSuccess = beginRetailContentsInstall(carrierName);
            } else {
                Log.e(TAG, "Retailmode content decryption is Failed  ");
                mIsContentInstalling = false;
                cleanup();
                DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                    /*
                     * User clicked OK button
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                AlertDialog.Builder builder = createDialog();

                if( builder != null ) builder.setMessage(R.string.can_not_decrypt_content).setNeutralButton(R.string.ok, exit).show();
            }

            if (!isSuccess) {
                mIsContentInstalling = false;
                cleanup();
                DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                    /*
                     * User clicked OK button
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                AlertDialog.Builder builder = createDialog();
                if( builder != null ) builder.setTitle("Error").setMessage(R.string.can_not_install_content).setIcon(
                                android.R.drawable.ic_dialog_alert).setNeutralButton(R.string.ok, exit).show();
            }
        }

    }

    /**
     * Runs the service-side install with the chosen password and optional directory, then closes
     * the screen or reports the failure.
     */
    private class ContentsInstallTask extends AsyncTask<Object, Integer, Boolean> {

        private String password;
        private String optionalDir;

        public ContentsInstallTask(String password, String path) {
            this.password = password;
            this.optionalDir = path;
        }

        @Override
        protected void onPreExecute() {
            // Disable the password entry and buttons

            Log.i(TAG, "ContentsInstallTask.onPreExecute");

            if( !isSkipPassword ) {
                int[] resId = {R.id.button1, R.id.button2, R.id.editText1};
                setEnabled(resId, false);
            }

            setKeepScreenOn(true);
            super.onPreExecute();
        }

        /**
         * The flag is cleared here whatever the result. On failure, the partly written destination
         * directory is deleted and the admin unlocked before the error dialog. On success the
         * screen simply finishes.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "ContentsInstallTask.onPostExecute");
            super.onPostExecute(result);

            setKeepScreenOn(false);
            mIsContentInstalling = false;

            if( !result ) {
                closeProgressDialog();
                /* Reset kiosk: remove admin privileges, since install failed */
                setAdminRemovable(true);

                FileUtils.deleteDirectory(StaPath.DEFAULT_DST_PATH);

                DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
                    /*
                     * User clicked OK button
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                AlertDialog.Builder builder = createDialog();

                if( builder != null ) builder.setMessage(R.string.can_not_find_resource).setNeutralButton(R.string.ok, exit).show();
            } else {

                if( isActive() ) {
                    finish();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            Log.i(TAG, "ContentsInstallTask.doInBackground");

            try {
                // Config set-up errors are logged and the install carries on.
                if (!isSkipPassword) {
                    RetailModePolicyUtil.initializeRetailConfig( mAppContext );
                }
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            }

            boolean success = false;

            try {
                // The service calls these as each stage begins; each one forwards a progress label
                // through setProgressMessage, which moves it to the UI thread.
                IRetailMediaInstallerCallback callback = new IRetailMediaInstallerCallback.Stub() {
                    @Override
                    public void onStartInstallApplication() throws RemoteException {
                        setProgressMessage("Loading Applications...");
                    }

                    @Override
                    public void onStartExtractObb() throws RemoteException {
                        setProgressMessage("Loading Media...");
                    }

                    @Override
                    public void onStartCopyObb() throws RemoteException {
                        setProgressMessage("Copying Files...");
                    }

                    @Override
                    public void onStartCofiguringDevice() throws RemoteException {
                        setProgressMessage("Configuring Device...");
                    }
                };

                success = mStaService.installRetailFiles( this.password, this.optionalDir, callback );
                // Compliance monitoring starts after any install that returns, successful or not;
                // an exception in either call leaves success false.
                mStaService.startComplianceMonitoring();
            } catch (Exception e) {
                Log.e(TAG, "install failed", e);
            }

            return success;
        }
    }

}
