/*
 * Simple XML binding of the retail-mode config. Every section is optional, so each getter may
 * return null when its element is missing, and with strict false unknown elements are ignored.
 * Carrier and channel sections are lists searched in order by getContentsDirs and
 * getChannelConfig, and each returns the first name match ignoring case.
 */
package com.samsung.dct.sta.model.config;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * RetailModeConfig.xml as shipped in the demo content, for example:
 * <pre>
 * &lt;RetailModeConfig&gt;
 *   &lt;configs&gt;&lt;config key="enable_demo_reset"&gt;false&lt;/config&gt;&lt;/configs&gt;
 *   &lt;disableApps&gt;&lt;app&gt;com.example.game&lt;/app&gt;&lt;/disableApps&gt;
 *   &lt;accounts&gt;&lt;account type="com.google" name=".*@store.com"/&gt;&lt;/accounts&gt;
 *   &lt;carriers&gt;&lt;carrier name="CARRIER"&gt;&lt;dir type="Apps" name="Apps_CARRIER"/&gt;&lt;/carrier&gt;&lt;/carriers&gt;
 *   &lt;channels&gt;&lt;channel name="CARRIER"&gt;&lt;configs&gt;...&lt;/configs&gt;&lt;/channel&gt;&lt;/channels&gt;
 * &lt;/RetailModeConfig&gt;
 * </pre>
 * The other app lists are removeApps, enableApps, mustWipeApps, preventWipeApps and
 * preventForceStopApps (app), disableActivities (activity), filesToBeRemoved (file),
 * settingsFeatures (feature) and assetsPath (path).
 */
@Root(name = "RetailModeConfig", strict = false)
public class RetailModeConfiguration {

	/**
	 * Top-level config entries, keyed by the key attribute with the element text as the value;
	 * null when there is no configs element.
	 */
	@ElementMap(name = "configs", entry = "config", key = "key", attribute = true, required = false)
	private Map<String, String> configs;

	@ElementList(name = "removeApps", entry = "app", required = false)
	private List<String> removeApps;

	@ElementList(name = "disableApps", entry = "app", required = false)
	private List<String> disableApps;

	@ElementList(name = "enableApps", entry = "app", required = false)
	private List<String> enableApps;

	@ElementList(name = "mustWipeApps", entry = "app", required = false)
	private List<String> mustWipeApps;

	@ElementList(name = "preventWipeApps", entry = "app", required = false)
	private List<String> preventWipeApps;

	@ElementList(name = "preventForceStopApps", entry = "app", required = false)
	private List<String> preventForceStopApps;

	@ElementList(name = "disableActivities", entry = "activity", required = false)
	private List<String> disableActivities;

	@ElementList(name = "filesToBeRemoved", entry = "file", required = false)
	private List<String> filesToBeRemoved;

	@ElementList(name = "settingsFeatures", entry = "feature", required = false)
	private List<String> settingsFeatures;

	@ElementList(name = "assetsPath", entry = "path", required = false)
	private List<String> assetsPath;

	/**
	 * Each account needs both type and name attributes, because StoreDefineAccount declares them
	 * without required=false.
	 */
	@ElementList(name = "accounts", entry = "account", required = false)
	private List<StoreDefineAccount> accounts;

	@ElementList(name = "carriers", entry = "carrier", required = false)
	private List<CarrierSepcific> carriers;

	@ElementList(name = "channels", entry = "channel", required = false)
	private List<ChannelConfig> channels;

	public Map<String, String> getConfigs() {
		return configs;
	}

	/** The content dirs of the given carrier, or null. */
	public CarrierSepcific getContentsDirs(String carrier) {
		// A null list means the file had no carriers section, and the lookup returns null instead
		// of throwing.
		if (carriers != null) {
			for (CarrierSepcific c : carriers) {
				// Matching ignores case, so "carrier" finds name="CARRIER". A null argument
				// matches nothing, and when names repeat the first one wins.
				if (c.getName().equalsIgnoreCase(carrier)) {
					return c;
				}
			}
		}
		return null;
	}

	public List<StoreDefineAccount> getAccounts() {
		return accounts;
	}

	/** The configs of the given channel, or null. */
	public ChannelConfig getChannelConfig(String channel) {
		// With no channels section the lookup falls through to null.
		if (channels != null) {
			for (ChannelConfig c : channels) {
				// Same first-match, case-insensitive rule as getContentsDirs; for example, channel
				// "xyz" finds <channel name="XYZ">.
				if (c.getName().equalsIgnoreCase(channel)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * These getters return the parsed lists themselves, so a caller that changes one changes this
	 * object; each is null when its section is missing.
	 */
	public List<String> getRemoveApps() {
		return removeApps;
	}

	public List<String> getDisableApps() {
		return disableApps;
	}

	public List<String> getEnableApps() {
		return enableApps;
	}

	public List<String> getMustWipeApps() {
		return mustWipeApps;
	}

	public List<String> getPreventWipeApps() {
		return preventWipeApps;
	}

	public List<String> getPreventForceStopApps() {
		return preventForceStopApps;
	}

	public List<String> getDisableActivities() {
		return disableActivities;
	}

	public List<String> getFilesToBeRemoved() {
		return filesToBeRemoved;
	}

	public List<String> getSettingsFeatures() {
		return settingsFeatures;
	}

	public List<String> getAssetsPath() {
		return assetsPath;
	}
}
