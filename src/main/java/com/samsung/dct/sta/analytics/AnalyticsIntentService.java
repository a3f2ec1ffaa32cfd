/*
 * Runs on the IntentService worker thread, one intent at a time. It checks for a server, reads
 * every stored session in id order into a JSON array, wraps the array in the common report from
 * ReportSender and sends it. The sent rows are deleted only when the send succeeds, so a failed
 * send leaves them for the next attempt.
 */
package com.samsung.dct.sta.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.dct.sta.reporting.ReportSender;
import com.samsung.dct.sta.storage.RMDatabaseHelper;
import com.samsung.dct.sta.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the analytics report (EventListener starts it on connect with "extra_report_type" =
 * "analytics"): the user sessions stored by AnalyticsHandlerThread. The sessions the server
 * took are deleted. Without a server address or sessions nothing is sent.
 */
public class AnalyticsIntentService extends IntentService {
	private static final String LOG_TAG = "AnalyticsIntentService";

	public AnalyticsIntentService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String reportType = intent.getStringExtra("extra_report_type");
		String server = ReportSender.getServerAddress(this);
		if (server == null) {
			Log.w(LOG_TAG, "No report server, " + reportType + " report not sent");
			return;
		}

		RMDatabaseHelper db = RMDatabaseHelper.getInstance(this);
		Cursor cursor = db.rawQuery("SELECT _id, start_time, end_time, input_count FROM "
				+ AnalyticsHandlerThread.TABLE_SESSIONS + " ORDER BY _id", null);
		if (cursor == null) {
			Log.d(LOG_TAG, "No sessions to send");
			return;
		}

		try {
			// Rows arrive in ascending id order, so after the loop lastId holds the highest id
			// read; for ids 3, 4 and 7 it ends at 7.
			long lastId = 0;
			JSONArray sessions = new JSONArray();
			while (cursor.moveToNext()) {
				lastId = cursor.getLong(0);
				JSONObject session = new JSONObject();
				session.put("start_time", cursor.getLong(1));
				session.put("end_time", cursor.getLong(2));
				session.put("input_count", cursor.getInt(3));
				sessions.put(session);
			}

			JSONObject report = ReportSender.newReport(this, reportType);
			report.put("sessions", sessions);
			if (ReportSender.send(server, reportType, report)) {
				// Deleting by _id <= lastId instead of clearing the table keeps any session stored
				// after the query ran, so it goes out in the next report.
				db.delete(AnalyticsHandlerThread.TABLE_SESSIONS, "_id <= ?",
						new String[] { String.valueOf(lastId) });
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Building " + reportType + " report failed", e);
		} finally {
			cursor.close();
		}
	}
}
