package com.samsung.dct.sta;

/**
 * Apps removed or disabled on every install, before the lists of the content's configuration.
 * The content's RetailModeConfig.xml names the device-specific ones.
 */
public class Constants {

	public static final String[] UNINSTALL_APPS = new String[] {};

	public static final String[] DISABLE_APPS = new String[] {};
}
