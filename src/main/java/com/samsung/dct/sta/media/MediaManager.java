package com.samsung.dct.sta.media;

import android.content.Context;

import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.config.Config;
import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The media copy kept in StaPath.COPY_STORAGE_PATH (same relative paths as under
 * StaPath.DEFAULT_DST_PATH), and the files the content's config asks to remove.
 */
public class MediaManager {
	private static final String LOG_TAG = "MediaManager";

	/**
	 * Deletes the config's filesToBeRemoved; a relative path is taken from StaPath.DEFAULT_DST_PATH.
	 */
	public static void cleanConfiguredFiles(Context ctx) {
		List<String> files = Config.instance(ctx).getFilesToBeRemoved();
		if (files == null) {
			return;
		}
		for (String path : files) {
			File f = new File(path);
			if (!f.isAbsolute()) {
				f = new File(StaPath.DEFAULT_DST_PATH, path);
			}
			FileUtils.delete(f, false);
		}
	}

	/** Drops the media copy. */
	public static void resetMedia() {
		FileUtils.delete(StaPath.COPY_STORAGE_PATH, false);
	}

	/** Copies the installed demo media (InstallInfoFromObb.getInstalledContents) into the media copy. */
	public static void backupMedia(Context ctx) {
		for (String path : InstallInfoFromObb.getInstalledContents(ctx)) {
			if (!path.startsWith(StaPath.DEFAULT_DST_PATH)) {
				continue;
			}
			File dst = new File(StaPath.COPY_STORAGE_PATH, path.substring(StaPath.DEFAULT_DST_PATH.length()));
			dst.getParentFile().mkdirs();
			try {
				FileUtils.copyFile(new File(path), dst);
			} catch (IOException e) {
				Log.e(LOG_TAG, "backup failed - " + path, e);
			}
		}
	}
}
