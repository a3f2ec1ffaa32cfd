package com.samsung.dct.sta.model.config;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A store account whose removal is blocked: &lt;account type="com.google" name="regex"/&gt;.
 */
@Root(name = "account", strict = false)
public class StoreDefineAccount {

	@Attribute(name = "type")
	private String type;

	@Attribute(name = "name")
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
