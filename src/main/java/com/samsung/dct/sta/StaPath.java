package com.samsung.dct.sta;

import android.os.Environment;

/**
 * Where the demo content lives on the device's shared storage.
 */
public class StaPath {

	private static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** The folder the content is extracted to; it is emptied on uninstall and on a failed install. */
	public static final String DEFAULT_DST_PATH = STORAGE_ROOT + "/RetailMedia";

	/** The same folder as apps and the media store see it. */
	public static final String DEFAULT_STORAGE_PATH = DEFAULT_DST_PATH;

	/** The storage root that the downloaded files are moved from. */
	public static final String MIRROR_PATH = STORAGE_ROOT;

	public static final String COPY_STORAGE_PATH = STORAGE_ROOT + "/RMContents";

	public static final String LOCAL_UPDATE_FILE_PATH = STORAGE_ROOT + "/RetailMedia.main";

	public static final String LOCAL_UPDATE_PATCH_FILE_PATH = STORAGE_ROOT + "/RetailMedia.patch";
}
