package com.samsung.dct.sta.reporting;

/**
 * Values the reports carry.
 */
public class ReportingConstants {

	/** The carrier (sales channel) the content was installed for; LibraryApp loads it at start. */
	public static String CHANNEL_NAME = null;
}
