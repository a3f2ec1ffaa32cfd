package com.samsung.dct.sta.helper;

/**
 * Version codes of the APK expansion files this build of the app installs.
 */
public class ApkxVersions {

	/** Version code of the main expansion file: main.&lt;MAIN&gt;.&lt;package&gt;.obb */
	public static final int MAIN = 1;
}
