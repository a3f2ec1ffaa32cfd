package com.samsung.dct.sta.analytics;

/**
 * Analytics values.
 */
public class AnalyticsConstants {

	/** Milliseconds without input after which a user session counts as over; Config sets it. */
	public static int INPUT_TIMEOUT_DELAY = 60000;
}
