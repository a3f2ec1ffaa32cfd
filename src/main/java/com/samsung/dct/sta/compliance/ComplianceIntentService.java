package com.samsung.dct.sta.compliance;

import android.app.IntentService;
import android.content.Intent;

import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.reporting.ReportSender;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.utils.StaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the compliance report (StaService's compliance alarm starts it with "extra_report_type"
 * = "compliance"): besides the common fields, whether the demo app is on top and the installed
 * apps and content. The time of the last report the server took goes to RMSettings
 * "last_compliance_report". Without a server address nothing is sent.
 */
public class ComplianceIntentService extends IntentService {
	private static final String LOG_TAG = "ComplianceIntentService";

	public ComplianceIntentService() {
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

		try {
			JSONObject report = ReportSender.newReport(this, reportType);
			String demoPackageName = StaUtils.getRetailDemoPackageName(this);
			report.put("demo_app_on_top", StaUtils.getTopPackage(this).equals(demoPackageName));
			report.put("installed_apks", new JSONArray(InstallInfoFromObb.getInstalledApks(this)));
			report.put("installed_contents", new JSONArray(InstallInfoFromObb.getInstalledContents(this)));
			if (ReportSender.send(server, reportType, report)) {
				RMSettings.getInstance(this).setSetting("last_compliance_report",
						String.valueOf(report.getLong("time")));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Building " + reportType + " report failed", e);
		}
	}
}
