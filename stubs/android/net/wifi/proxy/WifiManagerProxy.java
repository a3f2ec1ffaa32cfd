// Host stand-in for the device maker's hidden Wi-Fi proxy over the framework's WifiManager. The
// frequency band (WifiManager.WIFI_FREQUENCY_BAND_*: 0 auto, 1 5 GHz, 2 2 GHz) is persisted in
// Settings.Global "wifi_frequency_band"; everything else goes to the real WifiManager.
package android.net.wifi.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;

/** Wi-Fi band control and connection facts. */
public class WifiManagerProxy {
    private static final String WIFI_FREQUENCY_BAND = "wifi_frequency_band";

    private final Context mContext;
    private final WifiManager mWifiManager;
    private int mFrequencyBand;

    private WifiManagerProxy(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mFrequencyBand = Settings.Global.getInt(context.getContentResolver(), WIFI_FREQUENCY_BAND,
                WifiManager.WIFI_FREQUENCY_BAND_AUTO);
    }

    public static WifiManagerProxy getInstance(Context context) {
        return new WifiManagerProxy(context.getApplicationContext());
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** MHz of the current Wi-Fi connection, 0 when not connected. */
    public static int getActiveConnectionFrequency(Context context) {
        if (!isWifiConnected(context)) {
            return 0;
        }
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        return info == null ? 0 : info.getFrequency();
    }

    public int getFrequencyBand() {
        return mFrequencyBand;
    }

    /** persist keeps the band across instances (and restarts). */
    public void setFrequencyBand(int band, boolean persist) {
        mFrequencyBand = band;
        if (persist) {
            Settings.Global.putInt(mContext.getContentResolver(), WIFI_FREQUENCY_BAND, band);
        }
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    public boolean isDualBandSupported() {
        return mWifiManager.is5GHzBandSupported();
    }
}
