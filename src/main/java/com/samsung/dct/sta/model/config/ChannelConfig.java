/*
 * One entry of RetailModeConfiguration's channels list, which getChannelConfig searches by name,
 * ignoring case.
 */
package com.samsung.dct.sta.model.config;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * The configs of one sales channel: &lt;channel name="X"&gt;&lt;configs&gt;...&lt;/configs&gt;&lt;/channel&gt;.
 */
@Root(name = "channel", strict = false)
public class ChannelConfig {

	@Attribute(name = "name")
	private String name;

	/**
	 * Each config element becomes one map entry, for example <config key="a">1</config> gives a →
	 * 1; with no configs element the map stays null.
	 */
	@ElementMap(name = "configs", entry = "config", key = "key", attribute = true, required = false)
	private Map<String, String> configs;

	public String getName() {
		return name;
	}

	public Map<String, String> getConfigs() {
		return configs;
	}
}
