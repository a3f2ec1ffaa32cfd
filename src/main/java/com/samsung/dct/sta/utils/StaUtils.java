package com.samsung.dct.sta.utils;

import java.io.File;

import org.simpleframework.xml.core.Persister;

import android.content.Context;

import com.samsung.dct.sta.model.config.RetailModeConfiguration;

/**
 * Where the content's retail mode configuration is kept, and what it delivers.
 */
public class StaUtils {
	private static final String LOG_TAG = "StaUtils";

	/** The copy of the content's RetailModeConfig.xml. */
	public static String getRetailModeConfig(Context ctxt) {
		return new File(ctxt.getFilesDir(), "sta" + File.separator + "config").getAbsolutePath();
	}

	/** The text of the copied RetailModeConfig.xml, or null when there is none. */
	public static String getRetailModeConfigData(Context ctxt) {
		File config = new File(getRetailModeConfig(ctxt));
		return config.exists() ? FileUtils.readFile(config) : null;
	}

	/** The report server's "ip:port" from the "server_ip_port" config of the content, or null. */
	public static String getServerConfigData(Context ctxt) {
		String data = getRetailModeConfigData(ctxt);
		if (data == null) {
			return null;
		}
		try {
			RetailModeConfiguration conf = new Persister().read(RetailModeConfiguration.class, data);
			return conf.getConfigs() == null ? null : conf.getConfigs().get("server_ip_port");
		} catch (Exception e) {
			Log.e(LOG_TAG, "parse retailmode configuration xml failure!", e);
			return null;
		}
	}
}
