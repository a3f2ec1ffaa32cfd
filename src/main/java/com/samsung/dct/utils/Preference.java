/*
 * Keeps a set of app-wide settings and flags in one private SharedPreferences file, behind a
 * single shared instance. The constructor loads every fixed key into fields once. After that,
 * getters return those fields without reading storage. Each setter updates its field, writes the
 * value through the shared editor and commits it at once, so the field and the file stay in step.
 * APN IDs are the exception: they are stored under the profile UID as the key and are read
 * straight from storage each time.
 */
package com.samsung.dct.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    /**
     * Each constant is the storage key for the field of matching name. Renaming a key leaves any
     * value already saved under the old key unread.
     */
    private static final String KEY_CURRENT_DCM = "currentDCM";
    private static final String KEY_CURRENT_CP_UID = "currentCPUID";
    private static final String KEY_CURRENT_CP_NAME = "currentCPName";
    private static final String KEY_INSTALLING_CP_UID = "installingCPUID";
    private static final String KEY_APPLY_PROFILE_PATH = "applyProfilePath";
    private static final String KEY_IS_FIRST_LAUNCH = "isFirstLaunch";
    private static final String KEY_IS_ADMIN = "isAdmin";
    private static final String KEY_IS_DCS = "isDCS";
    private static final String KEY_IS_USB_CONNECTION = "isUsbConnection";
    private static final String KEY_IS_NETWORK = "isNetwork";
    private static final String KEY_IS_FORCE_STOP = "isForceStop";
    private static final String KEY_IS_ASSET_CP = "isAssetCP";
    private static final String KEY_IS_DEFAULT_CP = "isDefaultCP";
    private static final String KEY_IS_SETTINGS_USB_MODE = "isSettingsUsbMode";
    private static final String KEY_IS_POST_SETTINGS_USB_MODE = "isPostSettingsUsbMode";
    private static final String KEY_IS_POST_SETTINGS_MTP_MODE = "isPostSettingsMTPMode";
    private static final String KEY_IS_POST_SETTINGS_ALLOW_BROWSER = "isPostSettingsAllowBrowser";
    private static final String KEY_IS_PASSWORD_CHANGE_ENFORCEMENT = "isPasswordChangeEnforcement";
    private static final String KEY_IS_DISABLE_FACTORY_RESET = "isDisableFactoryReset";
    /**
     * These deprecated values are still the defaults that the constructor gives currentCPUID and
     * currentCPName when nothing has been stored.
     */
    @Deprecated
    public static final String DEFAULT_PROFILE_UID = "DefaultProfileUID";
    @Deprecated
    public static final String DEFAULT_PROFILE_NAME = "None";
    /**
     * Besides being the log tag, this name is also the SharedPreferences file name used in the
     * constructor, so renaming the class switches to a different, empty file.
     */
    private static final String TAG = Preference.class.getSimpleName();
    /**
     * The single instance, created lazily by getInstance.
     */
    private static Preference preference = null;

    /**
     * These initial values are overwritten in the constructor. The effective defaults are the ones
     * passed to getString/getBoolean there. For example, isFirstLaunch starts false here but loads
     * as true when its key is absent.
     */
    private String currentDCM = null;
    private String currentCPUID = null;
    private String currentCPName = null;
    private String installingCPUID = null;
    private String applyProfilePath = null;
    private boolean isAssetCP = false;
    private boolean isDefaultCP = false;
    private boolean isFirstLaunch = false;
    private boolean isAdmin = false;
    private boolean isDCS = false;
    private boolean isUsbConnection = false;
    private boolean isNetwork = false;
    private boolean isForceStop = false;
    private boolean isSettingsUsbMode = false;
    private boolean isPostSettingsUsbMode = true;
    private boolean isPostSettingsMTPMode = true;
    private boolean isPostSettingsAllowBrowser = true;
    private boolean isPasswordChangeEnforcement = false;
    private boolean isDisableFactoryReset = true;

    /**
     * All setters share one editor. Each setter commits right after its put, so no edit stays
     * pending between calls.
     */
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Reads every fixed key once. Later changes made to the same file by another SharedPreferences
     * user are not reflected in these fields.
     */
    private Preference(Context context) {
        Log.d(TAG, "[Preference][Preference]");

        this.preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();

        this.currentDCM = this.preferences.getString(KEY_CURRENT_DCM, null);
        // A first run with nothing stored reports DEFAULT_PROFILE_UID rather than null.
        // currentCPName behaves the same way with DEFAULT_PROFILE_NAME.
        this.currentCPUID = this.preferences.getString(KEY_CURRENT_CP_UID, DEFAULT_PROFILE_UID);
        this.currentCPName = this.preferences.getString(KEY_CURRENT_CP_NAME, DEFAULT_PROFILE_NAME);
        this.installingCPUID = this.preferences.getString(KEY_INSTALLING_CP_UID, null);
        this.applyProfilePath = this.preferences.getString(KEY_APPLY_PROFILE_PATH, null);
        this.isAssetCP = this.preferences.getBoolean(KEY_IS_ASSET_CP, false);
        this.isDefaultCP = this.preferences.getBoolean(KEY_IS_DEFAULT_CP, false);
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is committed.
        this.isFirstLaunch = this.preferences.getBoolean(KEY_IS_FIRST_LAUNCH, true);
        this.isAdmin = this.preferences.getBoolean(KEY_IS_ADMIN, false);
        this.isDCS = this.preferences.getBoolean(KEY_IS_DCS, false);
        this.isUsbConnection = this.preferences.getBoolean(KEY_IS_USB_CONNECTION, false);
        this.isNetwork = this.preferences.getBoolean(KEY_IS_NETWORK, false);
        this.isForceStop = this.preferences.getBoolean(KEY_IS_FORCE_STOP, false);
        this.isSettingsUsbMode = this.preferences.getBoolean(KEY_IS_SETTINGS_USB_MODE, false);
        this.isPostSettingsUsbMode = this.preferences.getBoolean(KEY_IS_POST_SETTINGS_USB_MODE, true);
        this.isPostSettingsMTPMode = this.preferences.getBoolean(KEY_IS_POST_SETTINGS_MTP_MODE, true);
        this.isPostSettingsAllowBrowser = this.preferences.getBoolean(KEY_IS_POST_SETTINGS_ALLOW_BROWSER, true);
        this.isPasswordChangeEnforcement = this.preferences.getBoolean(KEY_IS_PASSWORD_CHANGE_ENFORCEMENT, false);
        // Defaults to true when never stored, unlike most of the other flags.
        this.isDisableFactoryReset = this.preferences.getBoolean(KEY_IS_DISABLE_FACTORY_RESET, true);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first caller's
     * context is used to open the file; contexts passed on later calls are ignored.
     */
    public static synchronized Preference getInstance(Context context) {
        Log.d(TAG, "[Preference][getInstance]");
        if (preference == null) {
            preference = new Preference(context);
        }
        return preference;
    }

    public String getCurrentDCM() {
        Log.d(TAG, "[Preference][getCurrentDCM]");
        return this.currentDCM;
    }

    /**
     * Every setter follows the same write-through pattern: update the cached field, put the value,
     * then commit. commit writes synchronously, so a setter blocks its calling thread until the
     * disk write finishes.
     */
    public void setCurrentDCM(String currentDCM) {
        Log.d(TAG, "[Preference][setCurrentDCM]");
        this.currentDCM = currentDCM;
        this.editor.putString(KEY_CURRENT_DCM, currentDCM);
        this.editor.commit();
    }

    public String getCurrentCPUID() {
        Log.d(TAG, "[Preference][getCurrentCPUID] : " + this.currentCPUID);
        return this.currentCPUID;
    }

    /**
     * Passing null stores no value, because SharedPreferences treats putString with null as a
     * removal. This call returns null until the process restarts; after a restart the constructor
     * loads DEFAULT_PROFILE_UID instead.
     */
    public void setCurrentCPUID(String currentCPUID) {
        Log.d(TAG, "[Preference][setCurrentCPUID] : " + currentCPUID);
        this.currentCPUID = currentCPUID;
        this.editor.putString(KEY_CURRENT_CP_UID, currentCPUID);
        this.editor.commit();
    }

    public String getCurrentCPName() {
        Log.d(TAG, "[Preference][getCurrentCPName]");
        return this.currentCPName;
    }

    public void setCurrentCPName(String currentCPName) {
        Log.d(TAG, "[Preference][setCurrentCPName]");
        this.currentCPName = currentCPName;
        this.editor.putString(KEY_CURRENT_CP_NAME, currentCPName);
        this.editor.commit();
    }

    public String getInstallingCPUID() {
        Log.d(TAG, "[Preference][getInstallingCPUID] : " + this.installingCPUID);
        return this.installingCPUID;
    }

    /**
     * A null here removes the key, and after a restart the field loads as null again, because that
     * is its constructor default.
     */
    public void setInstallingCPUID(String installingCPUID) {
        Log.d(TAG, "[Preference][setInstallingCPUID] : " + installingCPUID);
        this.installingCPUID = installingCPUID;
        this.editor.putString(KEY_INSTALLING_CP_UID, installingCPUID);
        this.editor.commit();
    }

    public String getApplyProfilePath() {
        Log.d(TAG, "[Preference][getApplyProfilePath] : " + this.applyProfilePath);
        return this.applyProfilePath;
    }

    /**
     * Like installingCPUID, a null path removes the key and reloads as null.
     */
    public void setApplyProfilePath(String applyProfilePath) {
        Log.d(TAG, "[Preference][setApplyProfilePath] : " + applyProfilePath);
        this.applyProfilePath = applyProfilePath;
        this.editor.putString(KEY_APPLY_PROFILE_PATH, applyProfilePath);
        this.editor.commit();
    }

    public boolean isAssetCP() {
        Log.d(TAG, "[Preference][isAssetCP]");
        return this.isAssetCP;
    }

    public void setAssetCP(boolean isAsset) {
        Log.d(TAG, "[Preference][setAssetCP]");
        this.isAssetCP = isAsset;
        this.editor.putBoolean(KEY_IS_ASSET_CP, isAsset);
        this.editor.commit();
    }

    public boolean isDefaultCP() {
        Log.d(TAG, "[Preference][isDefaultCPU]");
        return this.isDefaultCP;
    }

    public void setDefaultCP(boolean isDefault) {
        Log.d(TAG, "[Preference][setDefaultCP]");
        this.isDefaultCP = isDefault;
        this.editor.putBoolean(KEY_IS_DEFAULT_CP, isDefault);
        this.editor.commit();
    }

    public boolean isFirstLaunch() {
        Log.d(TAG, "[Preference][isFirstLaunch]");
        return this.isFirstLaunch;
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        Log.d(TAG, "[Preference][setFirstLaunch]");
        this.isFirstLaunch = isFirstLaunch;
        this.editor.putBoolean(KEY_IS_FIRST_LAUNCH, isFirstLaunch);
        this.editor.commit();
    }

    public boolean isAdmin() {
        Log.d(TAG, "[Preference][isAdmin]");
        return this.isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        Log.d(TAG, "[Preference][setAdmin]");
        this.isAdmin = isAdmin;
        this.editor.putBoolean(KEY_IS_ADMIN, isAdmin);
        this.editor.commit();
    }

    public boolean isDCS() {
        Log.d(TAG, "[Preference][isDCS]");
        return this.isDCS;
    }

    public void setDCS(boolean isDCS) {
        Log.d(TAG, "[Preference][setDCS]");
        this.isDCS = isDCS;
        this.editor.putBoolean(KEY_IS_DCS, isDCS);
        this.editor.commit();
    }

    public boolean isUsbConnection() {
        Log.d(TAG, "[Preference][isUsbConnection]");
        return this.isUsbConnection;
    }

    public void setUsbConnection(boolean isUsbConnection) {
        Log.d(TAG, "[Preference][setUsbConnection]");
        this.isUsbConnection = isUsbConnection;
        this.editor.putBoolean(KEY_IS_USB_CONNECTION, isUsbConnection);
        this.editor.commit();
    }

    public boolean isNetwork() {
        Log.d(TAG, "[Preference][isNetwork]");
        return this.isNetwork;
    }

    public void setNetwork(boolean isNetwork) {
        Log.d(TAG, "[Preference][setNetwork]");
        this.isNetwork = isNetwork;
        this.editor.putBoolean(KEY_IS_NETWORK, isNetwork);
        this.editor.commit();
    }

    public boolean isForceStop() {
        Log.d(TAG, "[Preference][isForceStop]");
        return this.isForceStop;
    }

    public void setForceStop(boolean isForceStop) {
        Log.d(TAG, "[Preference][setForceStop]");
        this.isForceStop = isForceStop;
        this.editor.putBoolean(KEY_IS_FORCE_STOP, isForceStop);
        this.editor.commit();
    }

    public boolean isSettingsUsbMode() {
        Log.d(TAG, "[Preference][isSettingsUsbMode]");
        return this.isSettingsUsbMode;
    }

    public void setSettingsUsbMode(boolean mode) {
        Log.d(TAG, "[Preference][setSettingsUsbMode]");
        this.isSettingsUsbMode = mode;
        this.editor.putBoolean(KEY_IS_SETTINGS_USB_MODE, mode);
        this.editor.commit();
    }

    public boolean isPostSettingsUsbMode() {
        Log.d(TAG, "[Preference][isPostSettingsUsbMode]");
        return this.isPostSettingsUsbMode;
    }

    public void setPostSettingsUsbMode(boolean mode) {
        Log.d(TAG, "[Preference][setPostSettingsUsbMode]");
        this.isPostSettingsUsbMode = mode;
        this.editor.putBoolean(KEY_IS_POST_SETTINGS_USB_MODE, mode);
        this.editor.commit();
    }

    public boolean isPostSettingsMTPMode() {
        Log.d(TAG, "[Preference][isPostSettingsMTPMode]");
        return this.isPostSettingsMTPMode;
    }

    public void setPostSettingsMTPMode(boolean mode) {
        Log.d(TAG, "[Preference][setPostSettingsMTPMode]");
        this.isPostSettingsMTPMode = mode;
        this.editor.putBoolean(KEY_IS_POST_SETTINGS_MTP_MODE, mode);
        this.editor.commit();
    }

    public boolean isPostSettingsAllowBrowser() {
        Log.d(TAG, "[Preference][isPostSettingsAllowBrowser]");
        return this.isPostSettingsAllowBrowser;
    }

    public void setPostSettingsAllowBrowser(boolean mode) {
        Log.d(TAG, "[Preference][setPostSettingsAllowBrowser]");
        this.isPostSettingsAllowBrowser = mode;
        this.editor.putBoolean(KEY_IS_POST_SETTINGS_ALLOW_BROWSER, mode);
        this.editor.commit();
    }

    public boolean isPasswordChangeEnforcement() {
        Log.d(TAG, "[Preference][isPasswordChangeEnforcement]");
        return this.isPasswordChangeEnforcement;
    }

    public void setPasswordChangeEnforcement(boolean enforce) {
        Log.d(TAG, "[Preference][setPasswordChangeEnforcement]");
        this.isPasswordChangeEnforcement = enforce;
        this.editor.putBoolean(KEY_IS_PASSWORD_CHANGE_ENFORCEMENT, enforce);
        this.editor.commit();
    }

    /**
     * Not cached in a field: the value is read from storage on every call. It returns -1 when no
     * ID has been stored for this UID.
     */
    public long getApnID(String profileUID) {
        Log.d(TAG, "[Preference][getApnID]");
        return this.preferences.getLong(profileUID, -1);
    }

    /**
     * The profile UID itself is the key, in the same file as the fixed flag keys above.
     */
    public void setApnID(String profileUID, long ApnID) {
        Log.d(TAG, "[Preference][setApnID]");
        this.editor.putLong(profileUID, ApnID);
        this.editor.commit();
    }

    /**
     * After this call, getApnID for the same UID returns -1.
     */
    public void removeApnID(String profileUID) {
        Log.d(TAG, "[Preference][removeApnID]");
        this.editor.remove(profileUID);
        this.editor.commit();
    }

    /**
     * Returns the cached flag, which is true unless setDisableFactoryReset(false) has been
     * committed.
     */
    public boolean isDisableFactoryReset() {
        Log.d(TAG, "[Preference][isAdmin]");
        return this.isDisableFactoryReset;
    }

    public void setDisableFactoryReset(boolean isDisableFactoryReset) {
        Log.d(TAG, "[Preference][setAdmin]");
        this.isDisableFactoryReset = isDisableFactoryReset;
        this.editor.putBoolean(KEY_IS_DISABLE_FACTORY_RESET, isDisableFactoryReset);
        this.editor.commit();
    }
}
