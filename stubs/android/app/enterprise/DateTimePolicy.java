// Host stand-in for the device maker's enterprise SDK: the date and time policy. Automatic time
// is the framework's Settings.Global.AUTO_TIME; it can be set only while changes are enabled.
package android.app.enterprise;

import android.content.Context;
import android.provider.Settings;

/** Date/time change lock and automatic time. */
public class DateTimePolicy {
    private final Context mContext;
    private boolean mDateTimeChangeEnabled = true;

    public DateTimePolicy(Context context) {
        mContext = context;
    }

    public synchronized boolean setDateTimeChangeEnabled(boolean enable) {
        mDateTimeChangeEnabled = enable;
        return true;
    }

    public synchronized boolean isDateTimeChangeEnabled() {
        return mDateTimeChangeEnabled;
    }

    public synchronized boolean setAutomaticTime(boolean enable) {
        if (!mDateTimeChangeEnabled) {
            return false;
        }
        return Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, enable ? 1 : 0);
    }

    public boolean getAutomaticTime() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 1) != 0;
    }
}
