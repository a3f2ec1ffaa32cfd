package com.samsung.dct.sta.config;

/**
 * Reads the retail mode configuration properties.
 */
interface PropertyReader {

	boolean hasProperty(String name);

	String getProperty(String name, String defaultValue);
}
