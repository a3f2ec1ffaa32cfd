// Host stand-in for the device maker's enterprise SDK: the restriction policy. Everything starts
// allowed, as on a fresh device; each setter keeps its value for the matching getter.
package android.app.enterprise;

/** Device restrictions the agent sets (keys, bars, airplane mode, reset, power off, S Pen features). */
public class RestrictionPolicy {
    private boolean mFactoryResetAllowed = true;
    private boolean mPowerOffAllowed = true;
    private boolean mSVoiceAllowed = true;
    private boolean mHomeKeyEnabled = true;
    private boolean mAirplaneModeAllowed = true;
    private boolean mStatusBarExpansionAllowed = true;
    private boolean mShareListAllowed = true;
    private boolean mSmartClipModeAllowed = true;

    /**
     * Like every setter in this stub, this only stores the flag for its getter and always returns
     * true; the real SDK applies the restriction to the device and throws a SecurityException when
     * the caller lacks the admin permission.
     */
    public synchronized boolean allowFactoryReset(boolean allow) {
        mFactoryResetAllowed = allow;
        return true;
    }

    public synchronized boolean isFactoryResetAllowed() {
        return mFactoryResetAllowed;
    }

    public synchronized boolean allowPowerOff(boolean allow) {
        mPowerOffAllowed = allow;
        return true;
    }

    public synchronized boolean isPowerOffAllowed() {
        return mPowerOffAllowed;
    }

    public synchronized boolean allowSVoice(boolean allow) {
        mSVoiceAllowed = allow;
        return true;
    }

    public synchronized boolean isSVoiceAllowed() {
        return mSVoiceAllowed;
    }

    public synchronized boolean setHomeKeyState(boolean enable) {
        mHomeKeyEnabled = enable;
        return true;
    }

    public synchronized boolean isHomeKeyEnabled() {
        return mHomeKeyEnabled;
    }

    public synchronized boolean allowAirplaneMode(boolean allow) {
        mAirplaneModeAllowed = allow;
        return true;
    }

    public synchronized boolean isAirplaneModeAllowed() {
        return mAirplaneModeAllowed;
    }

    public synchronized boolean allowStatusBarExpansion(boolean allow) {
        mStatusBarExpansionAllowed = allow;
        return true;
    }

    public synchronized boolean isStatusBarExpansionAllowed() {
        return mStatusBarExpansionAllowed;
    }

    public synchronized boolean allowShareList(boolean allow) {
        mShareListAllowed = allow;
        return true;
    }

    public synchronized boolean isShareListAllowed() {
        return mShareListAllowed;
    }

    public synchronized boolean allowSmartClipMode(boolean allow) {
        mSmartClipModeAllowed = allow;
        return true;
    }

    public synchronized boolean isSmartClipModeAllowed() {
        return mSmartClipModeAllowed;
    }
}
