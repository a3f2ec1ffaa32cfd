package com.samsung.dct.sta.model;

import android.content.Context;

import com.samsung.dct.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Reads back files/sta/install_info.xml (RetailInstalledInfo) that RetailMediaInstaller writes.
 * With no such file both lists are empty.
 */
public class InstallInfoFromObb {
	private static final String LOG_TAG = "InstallInfoFromObb";

	/** Package names of the apps installed from the content. */
	public static List<String> getInstalledApks(Context ctx) {
		RetailInstalledInfo info = read(ctx);
		List<String> apps = null;
		if (info != null && info.getInstalledApk() != null) {
			apps = info.getInstalledApk().getApplications();
		}
		return apps == null ? new ArrayList<String>() : new ArrayList<String>(apps);
	}

	/** Paths of the media files copied from the content (files only, not folders). */
	public static List<String> getInstalledContents(Context ctx) {
		RetailInstalledInfo info = read(ctx);
		List<String> files = null;
		if (info != null && info.getInstalledFile() != null) {
			files = info.getInstalledFile().getFiles();
		}
		return files == null ? new ArrayList<String>() : new ArrayList<String>(files);
	}

	private static RetailInstalledInfo read(Context ctx) {
		File file = new File(ctx.getFileStreamPath("sta"), "install_info.xml");
		if (!file.exists()) {
			return null;
		}
		try {
			return new Persister().read(RetailInstalledInfo.class, file);
		} catch (Exception e) {
			Log.e(LOG_TAG, "install_info.xml read failed", e);
			return null;
		}
	}
}
