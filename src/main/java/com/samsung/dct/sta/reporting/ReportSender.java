package com.samsung.dct.sta.reporting;

import android.content.Context;

import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.DeviceUtils;
import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.utils.StaUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a report to the report server: one HTTP POST of a JSON object to
 * http://&lt;server_ip_port&gt;/&lt;report type&gt;.
 */
public class ReportSender {
	private static final String LOG_TAG = "ReportSender";
	private static final int TIMEOUT = 30 * 1000;

	/** RMSettings "server_ip_port", else the content config's; null when neither is set. */
	public static String getServerAddress(Context ctxt) {
		String ipPort = RMSettings.getInstance(ctxt).getSetting("server_ip_port");
		if (ipPort == null) {
			ipPort = StaUtils.getServerConfigData(ctxt);
		}
		return ipPort;
	}

	/** A report with the fields every report carries: device id, channel, report type and time. */
	public static JSONObject newReport(Context ctxt, String reportType) throws JSONException {
		JSONObject report = new JSONObject();
		report.put("device_id", DeviceUtils.getDeviceID(ctxt));
		report.put("channel", ReportingConstants.CHANNEL_NAME);
		report.put("report_type", reportType);
		report.put("time", System.currentTimeMillis());
		return report;
	}

	/** True when the server took the report (HTTP 2xx). */
	public static boolean send(String ipPort, String reportType, JSONObject report) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + ipPort + "/" + reportType).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			Log.i(LOG_TAG, reportType + " report to " + ipPort + ": HTTP " + code);
			return code / 100 == 2;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Sending " + reportType + " report to " + ipPort + " failed", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
